// Stand-in for the NetEase IM SDK type TeamService (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.team;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * Team operations the app calls: create, change membership, dismiss or quit, list, accept an
 * invite, edit fields.
 */
public interface TeamService {
    InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type, String postscript, List<String> members);

    void addMembers(String teamId, List<String> accounts);

    void removeMember(String teamId, String account);

    void dismissTeam(String teamId);

    void quitTeam(String teamId);

    List<Team> queryTeamList();

    void acceptInvite(String teamId, String inviter);

    void updateMyTeamNick(String teamId, String nick);

    InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Serializable value);
}
