/*
 * Loads recent contacts from the NIM message service, drops entries without a message status or
 * contact id, and orders the rest newest first. loadConversationsWithRecentChat pairs each contact
 * with its time, sorts the pairs with sortConversationByLastChatTime, then clears and refills the
 * same list the service returned, so callers get that list object back, or null when the query
 * gave none.
 */
package com.seldeto.medicalcare.utils;

import android.text.TextUtils;
import android.util.Pair;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationUtils {
    /**
     * Load the recent contact list with the recent message list.
     */
    public List<RecentContact> loadConversationsWithRecentChat() {
        // 获取服务
        MsgService msgService = NIMClient.getService(MsgService.class);

        // 查询最近联系人列表数据
        List<RecentContact> recents = msgService.queryRecentContactsBlock();
        List<Pair<Long, RecentContact>> lastChatTimeList = new ArrayList<Pair<Long, RecentContact>>();
        if (recents != null) {
            // The loop locks the returned list while copying from it, in case another thread holds
            // the same list.
            synchronized (recents) {
                for (RecentContact recent : recents) {
                    MsgStatusEnum status = recent.getMsgStatus();
                    if (status != null) {
                        lastChatTimeList.add(new Pair<Long, RecentContact>(recent.getTime(), recent));
                    }
                }
            }

            // A sort failure is only printed, and the refill below still runs.
            try {
                sortConversationByLastChatTime(lastChatTimeList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            recents.clear();
            for (Pair<Long, RecentContact> pair : lastChatTimeList) {
                if (!TextUtils.isEmpty(pair.second.getContactId())) {
                    recents.add(pair.second);
                }
            }

        }
        return recents;
    }


    public void sortConversationByLastChatTime(List<Pair<Long, RecentContact>> conversationList) {
        Collections.sort(conversationList, new Comparator<Pair<Long, RecentContact>>() {
            @Override
            public int compare(final Pair<Long, RecentContact> lhs, final Pair<Long, RecentContact> rhs) {
                // Compares unboxed values because == on two Long objects compares references;
                // equal times return 0 and the larger time sorts first, so times 5 and 9 come out
                // as 9, then 5.
                if (lhs.first.longValue() == rhs.first.longValue()) {
                    return 0;
                } else {
                    return rhs.first > lhs.first ? 1 : -1;
                }
            }
        });
    }


}
