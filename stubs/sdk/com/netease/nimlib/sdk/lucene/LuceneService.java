// Stand-in for the NetEase IM SDK type LuceneService (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.lucene;

import java.util.List;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

public interface LuceneService {
    InvocationFuture<List<MsgIndexRecord>> searchSession(String keyword, SessionTypeEnum sessionType, String sessionId);
}
