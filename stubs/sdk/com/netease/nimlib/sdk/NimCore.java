// Stand-in for the NetEase IM SDK's services (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The whole in-process IM: one store shared by all accounts (each account's history, recent
 * contacts and unread counts, the teams, friends, blacklists and notify flags) and the services over
 * it. This process is one device: an event reaches the registered observers when the account signed
 * in here is the one it is meant for. Every call completes at once (an attachment download reports later, on
 * the main thread); futures call back synchronously.
 * NIMClient.init starts afresh, like a new install.
 */
final class NimCore implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, SystemMessageObserver,
        TeamService, TeamServiceObserver, FriendService, FriendServiceObserve, LuceneService, UserInfo {
    static final NimCore INSTANCE = new NimCore();

    private static final int OK = 200;

    private Context context;
    private SDKOptions options;
    StatusCode status = StatusCode.UNLOGIN;
    private String account;
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private MsgAttachmentParser attachmentParser;
    private IMMessageFilter messageFilter;
    private long lastTeamId = 100000;

    private final Map<String, List<IMMessageImpl>> history = new HashMap<String, List<IMMessageImpl>>();
    private final Map<String, Map<String, Recent>> recents = new HashMap<String, Map<String, Recent>>();
    private final Map<String, TeamImpl> teams = new LinkedHashMap<String, TeamImpl>();
    private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> blackLists = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> muted = new HashMap<String, Set<String>>();
    /** Each account's user info (its name) as the app's server gave it to the IM: the server's, so init keeps it. */
    final Map<String, String> userNames = new java.util.concurrent.ConcurrentHashMap<String, String>();
    /** Custom notifications for accounts not signed in here: delivered when the account signs in. */
    private final Map<String, List<CustomNotification>> waitingNotifications = new HashMap<String, List<CustomNotification>>();

    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<Observer<StatusCode>>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<Observer<List<IMMessage>>>();
    private final List<Observer<IMMessage>> msgStatusObservers = new CopyOnWriteArrayList<Observer<IMMessage>>();
    private final List<Observer<AttachmentProgress>> progressObservers = new CopyOnWriteArrayList<Observer<AttachmentProgress>>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<Observer<List<RecentContact>>>();
    private final List<Observer<RecentContact>> recentDeletedObservers = new CopyOnWriteArrayList<Observer<RecentContact>>();
    private final List<Observer<CustomNotification>> customObservers = new CopyOnWriteArrayList<Observer<CustomNotification>>();
    private final List<Observer<RevokeMsgNotification>> revokeObservers = new CopyOnWriteArrayList<Observer<RevokeMsgNotification>>();
    private final List<Observer<SystemMessage>> systemObservers = new CopyOnWriteArrayList<Observer<SystemMessage>>();
    private final List<Observer<List<Team>>> teamUpdateObservers = new CopyOnWriteArrayList<Observer<List<Team>>>();
    private final List<Observer<Team>> teamRemoveObservers = new CopyOnWriteArrayList<Observer<Team>>();
    private final List<Observer<List<TeamMember>>> memberUpdateObservers = new CopyOnWriteArrayList<Observer<List<TeamMember>>>();
    private final List<Observer<List<TeamMember>>> memberRemoveObservers = new CopyOnWriteArrayList<Observer<List<TeamMember>>>();
    private final List<Observer<FriendChangedNotify>> friendObservers = new CopyOnWriteArrayList<Observer<FriendChangedNotify>>();

    void init(Context context, LoginInfo info, SDKOptions options) {
        this.context = context;
        this.options = options;
        account = null;
        status = StatusCode.UNLOGIN;
        chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
        attachmentParser = null;
        messageFilter = null;
        for (Map<?, ?> map : new Map<?, ?>[]{history, recents, teams, friends, blackLists, muted, waitingNotifications}) {
            map.clear();
        }
        for (List<?> list : new List<?>[]{statusObservers, receiveObservers, msgStatusObservers, progressObservers,
                recentObservers, recentDeletedObservers, customObservers, revokeObservers, systemObservers,
                teamUpdateObservers, teamRemoveObservers, memberUpdateObservers, memberRemoveObservers, friendObservers}) {
            list.clear();
        }
        if (info != null) {
            login(info);
        }
    }

    String storageRoot() {
        if (options != null && options.sdkStorageRootPath != null) {
            return options.sdkStorageRootPath;
        }
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "nim").getPath();
    }

    // ---------------------------------------------------------------- auth

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return new Done<LoginInfo>(null, 302);
        }
        account = info.getAccount();
        // The status goes straight from UNLOGIN to LOGINED and any non-empty token is accepted,
        // whereas the SDK passes through its connecting and logging-in states and fails with 302
        // when the server rejects the account or token.
        setStatus(StatusCode.LOGINED);
        List<CustomNotification> waiting = waitingNotifications.remove(account);
        for (CustomNotification notification : waiting == null ? new ArrayList<CustomNotification>() : waiting) {
            fire(customObservers, notification);
        }
        return new Done<LoginInfo>(info, OK);
    }

    @Override
    public void logout() {
        account = null;
        setStatus(StatusCode.UNLOGIN);
    }

    private void setStatus(StatusCode code) {
        status = code;
        fire(statusObservers, code);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    /** NIMClient.getService(UserInfo.class): the signed-in account. */
    @Override
    public String getAccount() {
        return account;
    }

    // ---------------------------------------------------------------- messages

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        IMMessageImpl msg = (IMMessageImpl) message;
        if (account == null) {
            msg.setStatus(MsgStatusEnum.fail);
            return new Done<Void>(null, 1000);
        }
        if (msg.getFromAccount() == null) {
            msg.setFromAccount(account);
        }
        String from = msg.getFromAccount();
        TeamImpl team = msg.getSessionType() == SessionTypeEnum.Team ? teams.get(msg.getSessionId()) : null;
        if (msg.getSessionType() == SessionTypeEnum.Team && (team == null || !team.members.containsKey(from))) {
            msg.setStatus(MsgStatusEnum.fail);
            fireIfMine(from, msgStatusObservers, msg);
            return new Done<Void>(null, 802);
        }
        try {
            upload(msg);
        } catch (IOException e) {
            msg.setStatus(MsgStatusEnum.fail);
            msg.setAttachStatus(AttachStatusEnum.fail);
            fireIfMine(from, msgStatusObservers, msg);
            return new Done<Void>(null, 400);
        }
        msg.setFromNick(userNames.containsKey(from) ? userNames.get(from) : from);
        msg.setStatus(MsgStatusEnum.success);
        if (find(from, msg.getUuid()) == null) {
            history(from).add(msg);
        }
        touchRecent(from, msg, false);
        List<String> receivers = new ArrayList<String>();
        if (team != null) {
            receivers.addAll(team.members.keySet());
        } else if (msg.getSessionType() == SessionTypeEnum.P2P) {
            receivers.add(msg.getSessionId());
        }
        receivers.remove(from);
        for (String to : receivers) {
            receive(to, msg);
        }
        fireIfMine(from, msgStatusObservers, msg);
        return new Done<Void>(null, OK);
    }

    /** The receiving account's own copy: incoming, its attachment parsed anew and not yet downloaded. */
    private void receive(String to, IMMessageImpl msg) {
        IMMessageImpl copy = msg.copy();
        copy.setDirect(MsgDirectionEnum.In);
        copy.setRemoteRead(false);
        if (msg.getSessionType() == SessionTypeEnum.P2P) {
            copy.setSessionId(msg.getFromAccount());
        }
        MsgAttachment attachment = msg.getAttachment();
        if (attachment != null) {
            MsgAttachment parsed = null;
            if (msg.getMsgType() == MsgTypeEnum.custom && attachmentParser != null) {
                parsed = attachmentParser.parse(attachment.toJson(true));
            } else if (attachment instanceof FileAttachment) {
                parsed = copyOf((FileAttachment) attachment);
                ((FileAttachment) parsed).setPath(null);
            }
            copy.setAttachment(parsed != null ? parsed : attachment);
            copy.setAttachStatus(copy.getAttachment() instanceof FileAttachment ? AttachStatusEnum.def
                    : AttachStatusEnum.transferred);
        }
        if (messageFilter != null && messageFilter.shouldIgnore(copy)) {
            return;
        }
        history(to).add(copy);
        touchRecent(to, copy, countsUnread(to, copy));
        fireIfMine(to, receiveObservers, Collections.<IMMessage>singletonList(copy));
    }

    /** Sending stores the file under the storage root, named after its md5 (the receivers download it from there). */
    private void upload(IMMessageImpl msg) throws IOException {
        if (msg.getAttachment() == null) {
            return;
        }
        if (msg.getAttachment() instanceof FileAttachment) {
            FileAttachment file = (FileAttachment) msg.getAttachment();
            if (file.getUrl() == null && file.getPath() != null) {
                File source = new File(file.getPath());
                String md5 = md5(source);
                String name = source.getName();
                File stored = new File(new File(storageRoot(), "file"),
                        md5 + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ""));
                copyFile(source, stored);
                file.setMd5(md5);
                file.setSize(source.length());
                // The url becomes a local file path under the storage root, unlike the SDK, where
                // it is a download address on the SDK's servers.
                file.setUrl(stored.getPath());
            }
        }
        msg.setAttachStatus(AttachStatusEnum.transferred);
    }

    @Override
    public void downloadAttachment(IMMessage message, boolean thumb) {
        // The thumb flag is ignored, so a request for a thumbnail gets the whole file, which the
        // SDK would not do; nothing is transferred, and the path is simply pointed at the stored
        // file.
        final IMMessageImpl msg = (IMMessageImpl) message;
        if (!(msg.getAttachment() instanceof FileAttachment)) {
            return;
        }
        // As a real transfer, the outcome is reported after this call returns, on the main thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                FileAttachment file = (FileAttachment) msg.getAttachment();
                if (file.getUrl() != null && new File(file.getUrl()).exists()) {
                    file.setPath(file.getUrl());
                    msg.setAttachStatus(AttachStatusEnum.transferred);
                    if (file.getSize() > 0) {
                        fire(progressObservers, new AttachmentProgress(msg.getUuid(), file.getSize(), file.getSize()));
                    }
                } else {
                    msg.setAttachStatus(AttachStatusEnum.fail);
                }
                fire(msgStatusObservers, msg);
            }
        });
    }

    @Override
    public void sendCustomNotification(CustomNotification notification) {
        if (account == null) {
            return;
        }
        List<String> receivers = new ArrayList<String>();
        TeamImpl team = notification.getSessionType() == SessionTypeEnum.Team ? teams.get(notification.getSessionId()) : null;
        if (team != null) {
            receivers.addAll(team.members.keySet());
        } else if (notification.getSessionType() == SessionTypeEnum.P2P) {
            receivers.add(notification.getSessionId());
        }
        receivers.remove(account);
        for (String to : receivers) {
            CustomNotification copy = new CustomNotification();
            copy.setSessionId(team != null ? team.id : account);
            copy.setSessionType(notification.getSessionType());
            copy.setFromAccount(account);
            copy.setContent(notification.getContent());
            if (!waitingNotifications.containsKey(to)) {
                waitingNotifications.put(to, new ArrayList<CustomNotification>());
            }
            waitingNotifications.get(to).add(copy);
        }
    }

    @Override
    public void saveMessageToLocal(IMMessage message, boolean notify) {
        saveMessageToLocalEx(message, notify, message.getTime());
    }

    /** Stores the message in the signed-in account's history only; notify also hands it to the receive observers. */
    @Override
    public void saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        IMMessageImpl msg = (IMMessageImpl) message;
        if (account == null) {
            return;
        }
        msg.setTime(time);
        if (msg.getFromAccount() == null) {
            msg.setFromAccount(account);
        }
        if (find(account, msg.getUuid()) == null) {
            history(account).add(msg);
        }
        touchRecent(account, msg, countsUnread(account, msg));
        if (notify) {
            fire(receiveObservers, Collections.<IMMessage>singletonList(msg));
        }
    }

    @Override
    public void setChattingAccount(String sessionId, SessionTypeEnum sessionType) {
        // Only the session id is kept and the session type is dropped, so a P2P chat and a team
        // with the same id both count as the open chat when unread counts are decided, whereas the
        // SDK tells the two types apart.
        chattingAccount = sessionId == null ? MSG_CHATTING_ACCOUNT_NONE : sessionId;
    }

    private boolean countsUnread(String owner, IMMessageImpl msg) {
        if (msg.getConfig() != null && !msg.getConfig().enableUnreadCount) {
            return false;
        }
        return !owner.equals(account)
                || !(MSG_CHATTING_ACCOUNT_ALL.equals(chattingAccount) || msg.getSessionId().equals(chattingAccount));
    }

    @Override
    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        for (Recent recent : matching(sessionId, sessionType)) {
            if (recent.unread > 0) {
                recent.unread = 0;
                fire(recentObservers, Collections.<RecentContact>singletonList(recent));
            }
        }
    }

    @Override
    public int getTotalUnreadCount() {
        int total = 0;
        for (Recent recent : recents(account).values()) {
            total += recent.unread;
        }
        return total;
    }

    @Override
    public void deleteChattingHistory(IMMessage message) {
        remove(history(account), message.getUuid());
    }

    @Override
    public void clearChattingHistory(String sessionId, SessionTypeEnum sessionType) {
        for (Iterator<IMMessageImpl> it = history(account).iterator(); it.hasNext(); ) {
            if (inSession(it.next(), sessionId, sessionType)) {
                it.remove();
            }
        }
    }

    @Override
    public void clearMsgDatabase(boolean clearRecent) {
        history(account).clear();
        if (clearRecent) {
            recents(account).clear();
        }
    }

    @Override
    public void deleteRecentContact(RecentContact recent) {
        deleteRecentContact2(recent.getContactId(), recent.getSessionType());
    }

    @Override
    public void deleteRecentContact2(String sessionId, SessionTypeEnum sessionType) {
        for (Recent recent : matching(sessionId, sessionType)) {
            recents(account).remove(recent.key());
            fire(recentDeletedObservers, recent);
        }
    }

    /** The recent contacts live only in this store: the same as deleteRecentContact2. */
    @Override
    public void deleteRoamingRecentContact(String sessionId, SessionTypeEnum sessionType) {
        deleteRecentContact2(sessionId, sessionType);
    }

    /** The page is ordered away from the anchor; asc puts it in time order. */
    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit,
                                                               boolean asc) {
        List<IMMessage> page = page(anchor, 0, direction, limit);
        if (asc == (direction == QueryDirectionEnum.QUERY_OLD)) {
            Collections.reverse(page);
        }
        return new Done<List<IMMessage>>(page, OK);
    }

    /** The page is ordered away from the anchor (QUERY_OLD: newest first; an anchor at time 0 is now), down to toTime when it is not 0. */
    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListExTime(IMMessage anchor, long toTime,
                                                                   QueryDirectionEnum direction, int limit) {
        return new Done<List<IMMessage>>(page(anchor, toTime, direction, limit), OK);
    }

    private List<IMMessage> page(IMMessage anchor, long toTime, QueryDirectionEnum direction, int limit) {
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<IMMessageImpl> all = sorted(history(account));
        if (old) {
            Collections.reverse(all);
        }
        List<IMMessage> page = new ArrayList<IMMessage>();
        for (IMMessageImpl msg : all) {
            long time = msg.getTime();
            if (page.size() >= limit || (toTime != 0 && (old ? time < toTime : time > toTime))) {
                break;
            }
            if (inSession(msg, anchor.getSessionId(), anchor.getSessionType())
                    && (old ? anchor.getTime() == 0 || time < anchor.getTime() : time > anchor.getTime())) {
                page.add(msg);
            }
        }
        return page;
    }

    @Override
    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> list = new ArrayList<RecentContact>(recents(account).values());
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return list;
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        attachmentParser = parser;
    }

    @Override
    public void registerIMMessageFilter(IMMessageFilter filter) {
        messageFilter = filter;
    }

    /** Takes the message back from every history; the other accounts hear of it. */
    @Override
    public InvocationFuture<Void> revokeMessage(IMMessage message) {
        // Any message is taken back here, whoever sent it and however old it is, whereas the SDK
        // refuses a revoke after its revoke time limit has passed.
        for (Map.Entry<String, List<IMMessageImpl>> entry : history.entrySet()) {
            IMMessageImpl removed = remove(entry.getValue(), message.getUuid());
            if (removed != null && !entry.getKey().equals(message.getFromAccount())) {
                fireIfMine(entry.getKey(), revokeObservers, new RevokeMsgNotification(removed));
            }
        }
        return new Done<Void>(null, OK);
    }

    /** Marks the sender's copy as read by the other side. */
    @Override
    public void sendMessageReceipt(String sessionId, IMMessage message) {
        // The sessionId argument is not used, and only this one message is marked as read on the
        // sender's side, while the SDK's P2P receipt counts every earlier message of the session
        // as read too.
        if (message.getFromAccount() != null) {
            IMMessageImpl original = find(message.getFromAccount(), message.getUuid());
            if (original != null) {
                original.setRemoteRead(true);
            }
        }
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(receiveObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(msgStatusObservers, observer, register);
    }

    @Override
    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        observe(progressObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentObservers, observer, register);
    }

    @Override
    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        observe(recentDeletedObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        observe(customObservers, observer, register);
    }

    @Override
    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        observe(revokeObservers, observer, register);
    }

    @Override
    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        observe(systemObservers, observer, register);
    }

    // ---------------------------------------------------------------- search

    @Override
    public InvocationFuture<List<MsgIndexRecord>> searchSession(String keyword, SessionTypeEnum sessionType,
                                                                String sessionId) {
        List<MsgIndexRecord> records = new ArrayList<MsgIndexRecord>();
        for (IMMessageImpl msg : sorted(history(account))) {
            // A plain, case-sensitive substring match over the content stands in for the SDK's
            // full-text search, so word splitting and ranking differ; for example, the keyword
            // "Hi" does not find "hi there".
            if (inSession(msg, sessionId, sessionType) && msg.getContent() != null && msg.getContent().contains(keyword)) {
                records.add(new MsgIndexRecord(msg));
            }
        }
        return new Done<List<MsgIndexRecord>>(records, OK);
    }

    // ---------------------------------------------------------------- teams

    @Override
    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                         String postscript, List<String> members) {
        if (account == null) {
            return new Done<CreateTeamResult>(null, 1000);
        }
        // Only the Name field is read, and the type and postscript arguments are ignored, so every
        // listed member joins at once, with no invitation to accept as the SDK may require. A
        // fields map without a name gives a team whose name is null.
        TeamImpl team = new TeamImpl(String.valueOf(++lastTeamId), (String) fields.get(TeamFieldEnum.Name), account);
        teams.put(team.id, team);
        team.add(account);
        for (String member : members) {
            team.add(member);
        }
        fire(teamUpdateObservers, Collections.<Team>singletonList(team));
        fire(memberUpdateObservers, new ArrayList<TeamMember>(team.members.values()));
        return new Done<CreateTeamResult>(new CreateTeamResult(team), OK);
    }

    @Override
    public void addMembers(String teamId, List<String> accounts) {
        TeamImpl team = teams.get(teamId);
        if (team != null) {
            List<TeamMember> added = new ArrayList<TeamMember>();
            for (String member : accounts) {
                added.add(team.add(member));
            }
            fire(memberUpdateObservers, added);
        }
    }

    @Override
    public void removeMember(String teamId, String member) {
        TeamImpl team = teams.get(teamId);
        TeamMember removed = team == null ? null : team.members.remove(member);
        if (removed != null) {
            fire(memberRemoveObservers, Collections.singletonList(removed));
        }
    }

    @Override
    public void dismissTeam(String teamId) {
        // Any signed-in account can dismiss a team here, while the SDK lets only the team owner do
        // so.
        TeamImpl team = teams.remove(teamId);
        if (team != null) {
            fire(teamRemoveObservers, team);
        }
    }

    @Override
    public void quitTeam(String teamId) {
        TeamImpl team = teams.get(teamId);
        if (team != null && team.members.remove(account) != null) {
            fire(teamRemoveObservers, team);
        }
    }

    /** The teams the signed-in account belongs to. */
    @Override
    public List<Team> queryTeamList() {
        List<Team> list = new ArrayList<Team>();
        for (TeamImpl team : teams.values()) {
            if (team.members.containsKey(account)) {
                list.add(team);
            }
        }
        return list;
    }

    @Override
    public void acceptInvite(String teamId, String inviter) {
        TeamImpl team = teams.get(teamId);
        if (team != null && account != null) {
            fire(memberUpdateObservers, Collections.<TeamMember>singletonList(team.add(account)));
        }
    }

    @Override
    public void updateMyTeamNick(String teamId, String nick) {
        TeamImpl team = teams.get(teamId);
        Member me = team == null ? null : team.members.get(account);
        if (me != null) {
            me.nick = nick;
            fire(memberUpdateObservers, Collections.<TeamMember>singletonList(me));
        }
    }

    @Override
    public InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Serializable value) {
        TeamImpl team = teams.get(teamId);
        if (team == null) {
            return new Done<Void>(null, 803);
        }
        // The field argument is ignored, so whatever field is named, the value replaces the team
        // name, and a value that is not a String throws ClassCastException, unlike the SDK, which
        // updates the field it is given.
        team.name = (String) value;
        fire(teamUpdateObservers, Collections.<Team>singletonList(team));
        return new Done<Void>(null, OK);
    }

    @Override
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        observe(teamUpdateObservers, observer, register);
    }

    @Override
    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        observe(teamRemoveObservers, observer, register);
    }

    @Override
    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        observe(memberUpdateObservers, observer, register);
    }

    @Override
    public void observeMemberRemove(Observer<List<TeamMember>> observer, boolean register) {
        observe(memberRemoveObservers, observer, register);
    }

    // ---------------------------------------------------------------- friends

    @Override
    public List<String> getBlackList() {
        return new ArrayList<String>(set(blackLists, account));
    }

    @Override
    public void deleteFriend(String other) {
        set(friends, account).remove(other);
        set(friends, other).remove(account);
        fireIfMine(other, friendObservers, new FriendChangedNotify(Collections.<Friend>emptyList(), Collections.singletonList(account)));
    }

    /** The other side of a friendship change hears it, as a second client would. */
    @Override
    public void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean register) {
        observe(friendObservers, observer, register);
    }

    /** Agreeing makes both friends; the requester hears the answer. */
    @Override
    public void ackAddFriendRequest(String other, boolean agree) {
        if (account == null) {
            return;
        }
        if (agree) {
            set(friends, account).add(other);
            set(friends, other).add(account);
            final String me = account;
            fireIfMine(other, friendObservers, new FriendChangedNotify(Collections.<Friend>singletonList(new Friend() {
                @Override
                public String getAccount() {
                    return me;
                }
            }), Collections.<String>emptyList()));
        }
        AddFriendNotify notify = new AddFriendNotify(agree ? AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND
                : AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND);
        fireIfMine(other, systemObservers, new SystemMessage(SystemMessageType.AddFriend, account, account, notify));
    }

    @Override
    public boolean isMyFriend(String other) {
        return set(friends, account).contains(other);
    }

    @Override
    public boolean isNeedMessageNotify(String other) {
        return !set(muted, account).contains(other);
    }

    @Override
    public void setMessageNotify(String other, boolean notify) {
        if (notify) {
            set(muted, account).remove(other);
        } else {
            set(muted, account).add(other);
        }
    }

    // ---------------------------------------------------------------- store helpers

    private List<IMMessageImpl> history(String owner) {
        List<IMMessageImpl> list = history.get(owner);
        if (list == null) {
            list = new ArrayList<IMMessageImpl>();
            if (owner != null) {
                history.put(owner, list);
            }
        }
        return list;
    }

    private Map<String, Recent> recents(String owner) {
        Map<String, Recent> map = recents.get(owner);
        if (map == null) {
            map = new LinkedHashMap<String, Recent>();
            if (owner != null) {
                recents.put(owner, map);
            }
        }
        return map;
    }

    private static Set<String> set(Map<String, Set<String>> sets, String owner) {
        Set<String> set = sets.get(owner);
        if (set == null) {
            set = new HashSet<String>();
            if (owner != null) {
                sets.put(owner, set);
            }
        }
        return set;
    }

    private void touchRecent(String owner, IMMessageImpl msg, boolean unread) {
        Recent recent = new Recent(msg.getSessionId(), msg.getSessionType());
        Recent kept = recents(owner).get(recent.key());
        if (kept == null) {
            recents(owner).put(recent.key(), recent);
        } else {
            recent = kept;
        }
        recent.time = msg.getTime();
        recent.status = msg.getStatus();
        recent.content = msg.getContent();
        if (unread) {
            recent.unread++;
        }
        fireIfMine(owner, recentObservers, Collections.<RecentContact>singletonList(recent));
    }

    private List<Recent> matching(String sessionId, SessionTypeEnum sessionType) {
        List<Recent> list = new ArrayList<Recent>();
        for (Recent recent : recents(account).values()) {
            if (recent.contactId.equals(sessionId) && (sessionType == null || recent.sessionType == sessionType)) {
                list.add(recent);
            }
        }
        return list;
    }

    private static boolean inSession(IMMessage msg, String sessionId, SessionTypeEnum sessionType) {
        return msg.getSessionId() != null && msg.getSessionId().equals(sessionId)
                && (sessionType == null || msg.getSessionType() == sessionType);
    }

    private IMMessageImpl find(String owner, String uuid) {
        for (IMMessageImpl msg : history(owner)) {
            if (msg.getUuid().equals(uuid)) {
                return msg;
            }
        }
        return null;
    }

    private static IMMessageImpl remove(List<IMMessageImpl> list, String uuid) {
        for (Iterator<IMMessageImpl> it = list.iterator(); it.hasNext(); ) {
            IMMessageImpl msg = it.next();
            if (msg.getUuid().equals(uuid)) {
                it.remove();
                return msg;
            }
        }
        return null;
    }

    private static List<IMMessageImpl> sorted(List<IMMessageImpl> list) {
        List<IMMessageImpl> copy = new ArrayList<IMMessageImpl>(list);
        Collections.sort(copy, new Comparator<IMMessageImpl>() {
            @Override
            public int compare(IMMessageImpl a, IMMessageImpl b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        });
        return copy;
    }

    private static <T> void observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Observers hear on the main thread, as the SDK delivers them; a call from a worker thread posts there. */
    private static <T> void fire(final List<Observer<T>> list, final T event) {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    fire(list, event);
                }
            });
            return;
        }
        for (Observer<T> observer : list) {
            observer.onEvent(event);
        }
    }

    /** Observers here belong to the signed-in account: they hear only what is meant for it. */
    private <T> void fireIfMine(String owner, List<Observer<T>> list, T event) {
        if (owner.equals(account)) {
            fire(list, event);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copyOf(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            in.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void copyFile(File source, File target) throws IOException {
        target.getParentFile().mkdirs();
        InputStream in = new FileInputStream(source);
        FileOutputStream out = new FileOutputStream(target);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    // ---------------------------------------------------------------- models

    /** A finished call: the callback hears the result as soon as it is set. */
    private static final class Done<T> implements AbortableFuture<T> {
        private final T result;
        private final int code;

        Done(T result, int code) {
            this.result = result;
            this.code = code;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            if (code == OK) {
                callback.onSuccess(result);
            } else {
                callback.onFailed(code);
            }
        }
    }

    private static final class Recent implements RecentContact {
        final String contactId;
        final SessionTypeEnum sessionType;
        long time;
        MsgStatusEnum status;
        String content;
        int unread;

        Recent(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        String key() {
            return sessionType + "/" + contactId;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public MsgStatusEnum getMsgStatus() {
            return status;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }
    }

    private static final class TeamImpl implements Team {
        final String id;
        String name;
        final String creator;
        final Map<String, Member> members = new LinkedHashMap<String, Member>();

        TeamImpl(String id, String name, String creator) {
            this.id = id;
            this.name = name;
            this.creator = creator;
        }

        Member add(String account) {
            Member member = members.get(account);
            if (member == null) {
                member = new Member(id, account);
                members.put(account, member);
            }
            return member;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getIcon() {
            // The icon is always null in this stub, whereas the SDK returns the icon set for the
            // team.
            return null;
        }

        @Override
        public String getCreator() {
            return creator;
        }
    }

    private static final class Member implements TeamMember, Serializable {
        final String tid;
        final String account;
        String nick;

        Member(String tid, String account) {
            this.tid = tid;
            this.account = account;
            this.nick = account;
        }

        @Override
        public String getTid() {
            return tid;
        }
    }
}
