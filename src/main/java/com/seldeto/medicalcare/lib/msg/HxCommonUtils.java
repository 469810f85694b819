/*
 * Static helpers built on the NetEase IM SDK that hold no shared state, so each method stands
 * alone. They build a big-expression text message and turn a message into a short digest chosen by
 * its type. They also compute a contact's initial letter with pinyin4j and store it on the
 * Account, and map an integer chat type to a SessionTypeEnum.
 */
package com.seldeto.medicalcare.lib.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.seldeto.medicalcare.CustomMessage.SnapChatAttachment;
import com.seldeto.medicalcare.CustomMessage.StickerAttachment;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HxCommonUtils {

    /**
     * creating a new express message
     * 
     * @param sessionId
     * @param expressionName
     *            name of the express png
     * @param key
     * @param typeEnum
     * @return generated message
     */
    public static IMMessage createExpressionMessage(String sessionId, String expressionName, String key, SessionTypeEnum typeEnum) {
    	// The text body carries the name in brackets, so "smile" becomes "[smile]".
    	IMMessage message = MessageBuilder.createTextMessage(sessionId, typeEnum, "[" + expressionName + "]");
        Map<String, Object> map = new HashMap<String, Object>();
        // expression_id is added only for a non-null key, but the map is set again after the flag,
        // so the extension always holds is_big_expression = true.
        if (key != null) {
            map.put("expression_id", key);
            message.setRemoteExtension(map);
        }
        map.put("is_big_expression", true);
        message.setRemoteExtension(map);
        return message;
    }
    
    /**
     * 获取聊天页面消息摘要
     * @param message
     * @return
     */
    public static String getMessageDigest(IMMessage message, Context context) {
        String digest = "";
        switch (message.getMsgType()) {
            case location: // 位置
                // Incoming locations use location_prefix and outgoing ones use location_recv.
                if (message.getDirect() == MsgDirectionEnum.In) {
                    digest = CommonUtils.getString(context, R.string.location_prefix);
                } else {
                    digest = CommonUtils.getString(context, R.string.location_recv);
                }
                break;
            case image: // 图片
                digest = CommonUtils.getString(context, R.string.picture);
                break;
            case audio: // 语音
                digest = CommonUtils.getString(context, R.string.voice_prefix);
                break;
            case video: // 视频
                digest = CommonUtils.getString(context, R.string.chat_video);
                break;
            case avchat: // 视频通话
                digest = CommonUtils.getString(context, R.string.video_call);
                break;
            case text: // 文字
            	// The digest stays the raw content. The loop below casts the values of
            	// is_voice_call, is_video_call and is_big_expression to Boolean, so a non-Boolean
            	// value under those keys throws ClassCastException.
            	digest = message.getContent();
            	Map<String, Object> map = message.getRemoteExtension();
            	if(null != map){
            		Set<Entry<String, Object>> set = map.entrySet();
            		Iterator<Entry<String, Object>> iterator = set.iterator();
            		while(iterator.hasNext()){
            			Entry<String, Object> entry = iterator.next();
            			if(entry.getKey().equals("is_voice_call")){
            				boolean isVoiceCall = (Boolean) entry.getValue();
            			}else if(entry.getKey().equals("is_video_call")){
            				boolean isVideoCall = (Boolean) entry.getValue();
            			}else if(entry.getKey().equals("is_big_expression")){
            				boolean isBigExpressions = (Boolean) entry.getValue();
            			}
            		}
            	}
                break;
            case file: // 一般文件
                digest =  CommonUtils.getString(context, R.string.file);
                break;
            case tip:
            	// Tips containing the send_msg_attentioned text are reworded around the current
            	// user. Outgoing "A关注了B" becomes "我关注了B". Incoming "A关注了B" becomes "A关注了我". With
            	// no "关", substring(-1) throws; with no "了", the result is just "我".
            	if(message.getContent().contains(context.getString(R.string.send_msg_attentioned))){
            		if(message.getDirect() == MsgDirectionEnum.Out){
            			digest = message.getContent();
            			digest = "我"+digest.substring(digest.indexOf("关"), digest.length());
            		}else{
            			digest = message.getContent();
            			digest = digest.substring(0, digest.indexOf("了")+1);
            			digest = digest+"我";
            		}
            	}else{
            		digest = message.getContent();
            	}
            	break;
            case custom:
                // Custom attachments of any other type leave the digest empty.
                if(message.getAttachment() instanceof SnapChatAttachment){
                    digest =  CommonUtils.getString(context, R.string.cancle_afterRead);
                }else if(message.getAttachment() instanceof StickerAttachment){
                    digest =  CommonUtils.getString(context, R.string.big_map);
                }
                break;
            // Unknown message types are logged and yield an empty string.
            default:
                Log.d("HxCommonUtils", "未知类型");
                return "";
        }
        return digest;
    }
    
    public static void setUserInitialLetter(Account account, int chatType) {
    	// Local helper that maps the first character of a name to an index letter, with "#" for
    	// anything it cannot map.
    	final class GetInitialLetter{
    		private Pattern pattern = null;
    		/**
    		 * 获取联系人姓名或者群组姓名的首字母
    		 * @param nick
    		 */
    		 String getLetter(String nick) {
    			// Empty names and names starting with a digit both map to "#".
    			if(TextUtils.isEmpty(nick)){
    				return "#";
    			}
    			if(Character.isDigit(nick.toLowerCase().charAt(0))){
    				return "#";
    			}
    			// The pattern matches one CJK ideograph in the range U+4E00 to U+9FA5, and only
    			// the first character of the name is tested.
    			pattern = Pattern.compile("[\u4E00-\u9FA5]");
    			String name = nick.substring(0, 1);
    			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
    			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);// 输出大写字母
    			format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);// 带声调数字
    			char c = name.charAt(0);
    			String pinyin = name.substring(0, 1);
    			try {
    				 Matcher matcher = pattern.matcher(pinyin);
    		         if(matcher.matches()){
    		        	 // A polyphonic character yields several readings, and only the first is
    		        	 // used, lowercased. A character whose first reading is "ZHANG1" gives
    		        	 // "z".
    		        	 String[] array = PinyinHelper.toHanyuPinyinStringArray(c, format);
    		        	 if(array != null && ( array.length > 0)) {
    		        		String name1 = array[0].toLowerCase().substring(0, 1);
    		        		if(name1.charAt(0) <= 'a' && name1.charAt(0) >= 'z') {
    		        			return "#";
    		        		}
    		        		return name1;
    		        	 }
    		         }else if(matcher.matches() 
    		        		 || (!(pinyin.toLowerCase().charAt(0) <= 'z' && pinyin.toLowerCase().charAt(0) >= 'a'))){
    		        	 	return "#";
    		         }else {
    		        	 	return pinyin;
    		         }
    			} catch (BadHanyuPinyinOutputFormatCombination e) {
    				e.printStackTrace();
    			}
    		    // "#" also results when pinyin4j returns no reading or rejects the output format.
    		    return "#";
    		}
    	} 
    	
    	String nameType = "#";
    	
    	// For one-to-one chats the contact's remark name is used, and only while logged in.
    	// Otherwise the account's initial letter is left untouched.
    	if(chatType == 1){
    		if(HtkHelper.getInstance().isLoggedIn()){
    			String remark = AccountUtils.getContactNickName(false, null, account.getId());
				if(!TextUtils.isEmpty(remark)) {
					nameType = new GetInitialLetter().getLetter(remark);
					account.setInitialLetter(nameType);
					return;
				}
    			// Reaching this line means the remark is empty, so the letter set is "#".
    			nameType = nameType == "#" && !TextUtils.isEmpty(remark) ? new GetInitialLetter().getLetter(remark) : "#";
    			account.setInitialLetter(nameType);
    		}
    	}else {
    		// Every other chat type uses the account's own nickname, and an empty nickname gives
    		// "#".
    		if(!TextUtils.isEmpty(account.getNickname())) {
    			nameType = new GetInitialLetter().getLetter(account.getNickname());
    			account.setInitialLetter(nameType);
    			return;
    		}
    		nameType = nameType == "#" && !TextUtils.isEmpty(account.getNickname()) ? new GetInitialLetter().
    				getLetter(account.getNickname()) : "#";
    		account.setInitialLetter(nameType);
    	
    	}
    }

    /**
     * chatType: 1-好友单聊(p2p)   2-群聊(team) 3-聊天室
     * @param chatType
     * @return
     */
    public static SessionTypeEnum getConversationType(int chatType) {
    	SessionTypeEnum type = null;
		// Only 1 and 2 map to P2P and Team; every other value, including 0 or negatives, maps to
		// ChatRoom.
		if(chatType == 1) {
			
			type = SessionTypeEnum.P2P;
		}else if(chatType == 2){
			type = SessionTypeEnum.Team;
		}else{
			type = SessionTypeEnum.ChatRoom;
		}
		return type;
	}
}
