/*
 * Group list sent back to the web page as JSON. Each TeamsBean holds the group's id, name, member
 * count, type and contract id, all as strings. One serialiser reads fields and the other reads
 * getters, so a rename must change both the field and its getter to keep the keys the page
 * expects.
 */
package com.cydalio.erp.hdsh.erp.entity;

import java.util.List;

/**
 * 回传给H5的群组列表：{"teams":[{teamid, teamName, memberNumber, type, contractId}]}。
 * Gson按字段、fastjson按getter序列化，两者得到相同的JSON。
 */
public class ErpTeamsList {
    private List<TeamsBean> teams;

    public List<TeamsBean> getTeams() {
        return teams;
    }

    public void setTeams(List<TeamsBean> teams) {
        this.teams = teams;
    }

    public static class TeamsBean {
        private String teamid;
        private String teamName;
        /**
         * Kept as a string, so the count is written in quotes in the JSON.
         */
        private String memberNumber;
        private String type;
        private String contractId;

        public String getTeamid() {
            return teamid;
        }

        public void setTeamid(String teamid) {
            this.teamid = teamid;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public String getMemberNumber() {
            return memberNumber;
        }

        public void setMemberNumber(String memberNumber) {
            this.memberNumber = memberNumber;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContractId() {
            return contractId;
        }

        public void setContractId(String contractId) {
            this.contractId = contractId;
        }
    }
}
