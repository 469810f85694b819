/*
 * Holds app-wide constants with no behavior: string keys for actions and message or intent extras,
 * integer codes for user types, chat types, request codes and setting selectors, a permission
 * list, and credential and account identifier strings. All are compile-time constants except the
 * SYS_PERMISSION array, so javac copies their values into every class that reads them, and
 * changing one needs a rebuild of those classes. Integer codes mean something only within their
 * own group; different groups reuse the same small numbers, so a code must be read together with
 * the context that sent it.
 */
package com.seldeto.medicalcare.utils;

import android.Manifest;

public class Constant {

    /**
     * Location service key, passed on exactly as written here.
     */
    public static final String API_KEY = "YOUR_BAIDU_API_KEY";//百度定位apikey

    //各种用的Action
    public static final String ACTION_BASEINFO="action_baseinfo";
    public static final String ACTION_TIPS="action_tipmsg";
    public static final String ACTION_TOPICMSG="action_topicmsg";
    public static final String ACTION_MYCOLLECT="action_mycollect";
    public static final String ACTION_HEADICON="action_headicon";
    public static final String ACTION_IDENTIFICATION="action_identification";
    public static final String ACTION_TOPICICON="action_topicicon";
    public static final String ACTION_NOTIFICATION="action_notification";
    public static final String ACTION_CONTENT="content";
    public static final String ACTION_DELETETOPIC="action_deletetopic";
    public static final String ACTION_DELETECP="action_deletecp";
    public static final String ACTION_DELETEPRAISE="action_deletepraise";
    public static final String ACTION_APP="versionUpdate";
    public static final String ACTION_VSERSION_UPGRADE="vsersion_upgrade";
    public static final String ACTION_MEDICAL="action_medical";
    public static final String ACTION_DELETECOLLECT="action_deletecollect";
    public static final String ACTION_DELETECOMMENT="action_deletecomment";
    public static final String ACTION_DELETEALLCOMMENT="action_deleteallcomment";
    public static final String ACTION_DELETEUSER="action_deleteuser";
    public static final String ACTION_UPDATEUSERINFO="action_updateuserinfo";
    public static final String ACTION_LOGIN="action_login";
    public static final String ACTION_RECORDVISIT="action_recordvisit";
    public static final String ACTION_UPDATELISTVIEW="action_updatelistview";
    public static final String ACTION_TOPICINFO="action_topicinfo";
    public static final String ACTION_WX="action_wx";
    public static final String ACTION_WXPAY="action_wxpay";
    public static final String ACTION_ISOPENBASESERVER="action_isOpenBaseServer";
    public static final String ACTION_ADD_FRIEND="action_add_friend";
    public static final String ACTION_FRIEND_GRQ="action_friend_grq_changed";
    public static final String ACTION_DELETE_FRIEND="action_delete_friend";
    public static final String ACTION_CONTACT_CHANAGED="action_contact_changed";
    public static final String ACTION_GROUP_CHANAGED="action_group_changed";
    public static final String ACTION_GROUP_ASCEND="action_group_ascend";

    public static final String ACTION_DELETESUBSCRIBEBYID="action_deletesubscribe_byid";
    public static final String ACTION_UPDATE_GROUP="action_update_group";
    //聊天模块自定义action
    public static final String ACTION_REFRESHCONVERSATION = "action.refreshconversation";//刷新最近回话界面
    public static final String ACTION_REFRESH_FRIENDS_APPLY = "action.refreshfriendsapply";//刷新好友申请动作
    public static final String ACTION_NETSCHEDULE_APPOINTMENT = "action_netschedule_appointment";//网络预约，医生处理网络预约后通知患者更新状态
    public static final String ACTION_NETSCHEDULE_DATACHANGED = "action_netschedule_datachanged";//网络预约数据变化，刷新列表
    public static final String ACTION_CREATE_GROUP = "action_create_group";//创建群组,发送给服务器
    public static final String ACTION_ADD_GRQ = "action_add_grq";//邀请入群
    public static final String ACTION_BEDELETE_GROUP = "action_bedelete_group";//被管理员删除群聊；

    public static final String ACTION_DELETEGROUP = "action_deletegroup";//删除群聊或者是退出群聊；
    public static final String ACTION_UPDATEGROUPNAME = "action_updategroupname";//修改群名称；
    public static final String ACTION_UPDATEGROUPUSERNAME = "action_updategroupusername";//修改群成员名称；
    public static final String ACTION_DELETE_GROUP = "action_delete_group";//删除群聊；
    public static final String ACCOUNT_REMOVED = "account_removed";//后台删账号之后的后台强行退出appaction
    public static final String ACCOUNT_CONFLICT = "conflict";//后台删账号之后的后台强行退出
    /**
     * Attribute keys read off a message to mark a call record; the value stored under each key is
     * not defined here.
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";//语音通话记录的key值
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";//视频通话记录的key值
    /**
     * Extra user Id.
     */
    public static final String EXTRA_USER_ID = "userId";
    /**
     * Extra chat type.
     */
    public static final String EXTRA_CHAT_TYPE = "chatType";
    /**
     * 聊天室id
     */
    public static final String CHAT_ROOM = "item_chatroom";
    //账号的类型；
    public static final int USER_TYPE_PATIENT = 0;
    public static final int USER_TYPE_DOCTOR = 1;
    public static final int USER_TYPE_DOCAGENT = 2;
    //应用新消息提示的详情
    public static final String DISTRUB_START_TIME = "time_start";
    public static final String DISTRUB_END_TIME = "time_end";
    //群组、聊天机器人
    public static final String CHAT_ROBOT = "item_robots";//系统自带的聊天机器人

    public static final String GROUP_USERID = "item_groups";

    public static final String NEW_FRIENDS_USERID = "item_new_friends";
    /**
     * 消息扩展原型
     */
    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "is_big_expression";
    public static final String MESSAGE_ATTR_EXPRESSION_ID = "expression_id";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    /**
     * 会话的提醒id设置为最顶端
     */
    public static final int MESSAGE_SESSION_REMINDERID = 0;
    //请求的code：userInfo---0;topic---2;favorite---1;
    public static final int REQUEST_CODE_ME_USERINFO = 0;
    public static final int REQUEST_CODE_ME_TOPIC = 2;
    public static final int REQUEST_CODE_ME_FAVORITE = 1;
    //聊天的类型：1-个人；2-群组；3-聊天室；
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
    //自定义选择器和权限判断的常量
    public static final int SYS_REQUEST_CODE = 0;
    public static final int SYS_PERMISSION_DENIEG = 1;//系统权限未授予
    /**
     * The four runtime permissions checked together; the array fits the varargs parameter of
     * CheckPermission.permissionSet, which returns true if any one of them is denied.
     */
    public static final String[] SYS_PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};
    /**
     * Power-set scopes 0 to 2 form their own group; ALL_POWER_SET shares the value 1 with
     * DOCTOR_GOODAT_SET, so the number alone does not say which is meant.
     */
    public static final int ALL_POWER_SET  = 1; //全局权限
    public static final int BASE_POWER_SET  = 0; //应用层权限，直接传入Constant.BASE_POWER_SET，即默认在SharedPreferences中拿出Constant.BASE_POWER_SET对应的键值
    public static final int ONERECORD_POWER_SET  = 2; //首页权限
    public static final int DOCTOR_GOODAT_SET  = 1; //医生擅长；
    public static final int DOCTOR_INTRO_SET  = 2; //医生简介；
    /**
     * Record field codes are not declared in numeric order (RECORD_MEDICAL_SET 3 follows
     * RECORD_PERSONAL_SET 4), so look them up by name, not by position.
     */
    public static final int RECORD_PERSONAL_SET  = 4;//个人病历信息
    public static final int RECORD_MEDICAL_SET  = 3;//就诊记录
    public static final int RECORD_OBS_SET  = 5;//孕产史记录
    public static final int RECORD_FAMILY_SET  = 6;//家族史
    public static final int RECORD_HISTORY_SET  = 7;//既往史
    public static final int RECORD_TRUENAME_SET  = 7;//姓名设置
    public static final int RECORD_IDCARD_SET  = 8;//身份证
    public static final int RECORD_HOMEADDRESS_SET  = 9;//住址
    public static final int RECORD_WORKADDRESS_SET  = 8;//工作地址
    public static final int RECORD_NATION_SET  = 9;//民族
    public static final int RECORD_PLACE_SET  = 11;//来源
    public static final int RECORD_NATIONl_SET  = 10;//国籍
    public static final int RECORD_PHONE_SET  = 13;//电话
    public static final int RECORD_OCCUPATION_SET  = 12;//职业
    public static final int RECORD_EMILS_SET  = 14;//电子邮箱
    public static final int RECORD_ZCODE_SET  = 15;//邮政编码
    /**
     * Follow direction codes: 0 for people following the user, 1 for people the user follows.
     */
    public static final int CONTACT_FOLLOWME  = 0;//关注我的人
    public static final int CONTACT_FOLLOWBYMW  = 1;//我关注的人
    /**
     *用户信息页面
     */
    public static final int UPDATE_MYNICK  = 1;//修改昵称
    public static final int UPDATE_JOBID  = 6;//修改职业
    public static final int UPDATE_TRUENAME  = 2;//修改真实姓名
    public static final int UPDATE_PHONE  = 3;//修改电话
    public static final int UPDATE_EMILS  = 4;//修改email；
    /**
     * 修改群名称和群成员名称
     */
    public static final int UPDATE_GROUPNAME  = 19;//修改群名称
    public static final int UPDATE_GROUPMYNAME  = 20;//修改群成员名称
    /**
     * 医生认证相关
     */
    public static final int BROKER_COOPERATE  = 11;//选择医生认证合作的机构
    public static final int NOTE  = 12;//上传的认证吧说明
    public static final int BROKER_IDCARD_SET  = 18;//身份证、执业证明、资格证
    public static final int BROKER_TRUE_SET  = 17;//设置姓名
    public static final int CONTACT_REMARK_SET  = 16;//设置备注
    public static final int DATATOSHOW_CHARTERED = 9;
    /**
     * The add and update pairs for education and chartered entries both use 1 and 2, so a handler
     * must know which kind of entry it is editing before reading the code.
     */
    public static final int ADD_EDUCATE = 1;
    public static final int UPDATE_EDUCATE = 2;
    public static final int ADD_CHARTERED = 1;
    public static final int UPDATE_CHARTERED = 2;
    public static final int SHOW_CHARTERED = 1;//通过选择器类来选择出数据
    public static final int SHOW_OFFICE = 2;
    public static final int SHOW_SCHOOL = 1;
    public static final int SHOW_EDUCATION_EXP = 3;
    public static final int CLASS_FRIEND = 2;
    public static final int SHOW_JOBNAMES = 3;
    public static final int SHOW_AREA = 5;
    public static final int RESURT = 10;
    public static final int WORK_FRIEND = 3;
    public static final int SHOW_CITY = 2;
    /**
     * Visit states 0, 1 and 2 are told apart only by equality; nothing here gives them an order.
     */
    public static final int IS_DONE_VISIT = 1;//已经就诊；
    public static final int DOING_VISIT = 2;//确认就诊；
    public static final int NOT_DONE_VISIT = 0;//需要录入就诊；
    public static final int EMPOWER_SHOW = 4;//被授权点赞显示的类型；
    public static final int AFTER_FRIEND = 3;//已经加入好友，不需要在取好感度值；
    public static final int SCHOOL_FRIEND = 1;//已经是同学；
    public static final int GET_SPECIALTY = 8;//选择专长；
    public static final int SHOW_PROVINCE = 4;
    //收费须知的类型
    public static final String APP_AGREE_RULER = "app008";//认证吧认证须知
    public static final String APP_SECRET_RULER = "app009";//图文健康认证须知
    public static final String APP_FEE_CONTEXT = "app010";//图文健康认证须知
    public static final String APP_ARTICLE_INTRODUCE = "app005";//直播介绍
    //健康资讯推送账号
    public static final String HEATH_INFORMATION_PUSH_ACCOUNT = "29d7c43fc22a4c749658b7642c23c880";
    //应用的appid，密匙
    //微信支付的
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String MCH_ID = "YOUR_MCH_ID";
    //服务器的推送
    public static final String SERVER_NOTIFY_FEE = "6bf16eecf8904bad9b6966e31f5276cc";//下订单支付成功之后，推送健康资讯；
    public static final String SERVICE_UPGRADE = "644c4dc91e474687a8e6e087af211293";

    public static final String SERVICE_ACCOUNT_NET_CONSULTATION = "339629cf40e14d03ab1880c80d99988c";//网络预约

    public static final String HTK_SERVER_ACCOUNT = "91b4be4b3fef454489c7372b2d1210d5";



    /**
     * The scope list is joined at compile time, and every piece but the last ends with a comma, so
     * neighbouring scopes stay separated with no spaces between them.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            +"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            +"follow_app_official_microblog,invitation_write";
    /**
     * Redirect address kept beside SCOPE; it is a plain string with no checks here.
     */
    public static final String REDIRECT_URL = "http://www.weibo.com";
    //聊天逻辑中，小视频的本地路径和录制的时间
    public static final String VIDEO_SEND_PATH = "path";
    public static final String VIDEO_SEND_DURATION = "duration";


}
