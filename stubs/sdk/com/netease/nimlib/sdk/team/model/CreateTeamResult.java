// Stand-in for the NetEase IM SDK type CreateTeamResult (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.team.model;

public class CreateTeamResult {
    private final Team team;

    public CreateTeamResult(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }
}
