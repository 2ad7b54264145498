/*
 * Exercises the team and chat calls the web page makes on the native bridge while signed in as
 * admin, whose IM account is erp_u1001. Each call runs a page method and waits half a second.
 * Answers come back as a callback_GetTeamsListInfo script whose JSON argument teamsAnswered reads,
 * and opened chats show up as started SessionActivity intents, which chatOpened drains. Teams live
 * in NimStandIn.TEAMS, which the tests both seed and look up by id.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.AppTestBase;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The page's IM calls on JYTeamsNative, signed in as admin (IM erp_u1001). */
@RunWith(RobolectricTestRunner.class)
public class BaseWebViewFragmentTeamsTest extends AppTestBase {

    @Before
    public void openApplicationPage() throws Exception {
        loginToMain("admin", "123456");
        // Intents started during login are cleared so that chatOpened sees only the chats the test
        // itself opens.
        drainStarted();
    }

    private void call(String method, Object... json) throws Exception {
        js(method, json);
        // The half-second idle gives the asynchronous IM answers time to reach the page before the
        // next check.
        idle(500);
    }

    /** The teams of the last callback_GetTeamsListInfo('...') the page got. */
    private JSONArray teamsAnswered() {
        String arg = callbackArg("callback_GetTeamsListInfo");
        // The last script is the failure message, showing what the page got instead.
        assertNotNull(lastJs(), arg);
        return JSON.parseObject(arg).getJSONArray("teams");
    }

    private Intent chatOpened() {
        Intent last = null;
        // Drains every started intent and keeps only the last one; gives null when nothing was
        // started since the previous drain.
        for (Intent i; (i = AppDriver.nextStarted()) != null; ) last = i;
        return last;
    }

    @Test
    public void teamsListNamesOnlyTeamsICreated() throws Exception {
        // A team created by another account with admin as a member; it must not show up in the
        // list.
        NimStandIn.TEAMS.add(new Team("900", "别人的群", TeamTypeEnum.Normal, "erp_u1002", Arrays.asList("erp_u1002", "erp_u1001")));
        // Creating a team with two other accounts gives three members: the two given plus admin.
        call("CreatedTeamMembersInfo", "{\"parameters\":[\"erp_u1002\",\"erp_u1003\"]}");
        call("GetTeamsListInfo");
        JSONArray teams = teamsAnswered();
        assertEquals(1, teams.size());
        JSONObject t = teams.getJSONObject(0);
        assertEquals("3", t.getString("memberNumber"));
        assertEquals("1", t.getString("type"));
        Team created = NimStandIn.findTeam(t.getString("teamid"));
        assertEquals(TeamTypeEnum.Normal, created.getType());
        assertEquals(t.getString("teamName"), created.getName());
        assertTrue(created.hasMember("erp_u1002") && created.hasMember("erp_u1003") && created.hasMember("erp_u1001"));
        // the new team's chat opened
        assertEquals(created.getId(), chatOpened().getStringExtra(SessionActivity.EXTRA_ACCOUNT));

        // Once IM is logged out, the list call fails with a toast instead of a callback.
        NIMClient.getService(AuthService.class).logout();
        call("GetTeamsListInfo");
        assertEquals("获取群组信息失败", lastToast());
    }

    @Test
    public void conversationInfoOpensP2POrTeamChat() throws Exception {
        // Type "0" opens a P2P chat with the given account and type "1" a team chat with the team
        // id; without a conversationId nothing is started.
        call("GetConversationInfo", "{\"parameters\":{\"conversationId\":\"erp_u1002\",\"type\":\"0\"}}");
        Intent chat = chatOpened();
        assertEquals("erp_u1002", chat.getStringExtra(SessionActivity.EXTRA_ACCOUNT));
        assertEquals(SessionTypeEnum.P2P.getValue(), chat.getIntExtra(SessionActivity.EXTRA_TYPE, -1));
        call("GetConversationInfo", "{\"parameters\":{\"conversationId\":\"10001\",\"type\":\"1\"}}");
        chat = chatOpened();
        assertEquals("10001", chat.getStringExtra(SessionActivity.EXTRA_ACCOUNT));
        assertEquals(SessionTypeEnum.Team.getValue(), chat.getIntExtra(SessionActivity.EXTRA_TYPE, -1));
        call("GetConversationInfo", "{\"parameters\":{\"type\":\"0\"}}");
        assertNull(chatOpened());
    }

    @Test
    public void contractGroupsAreCreatedByTypeAndAnsweredWithTheirOwnContractId() throws Exception {
        // Contract type "0" makes a Normal team and "1" an Advanced one, and each answer carries
        // its own contractId, so the second answer is not mixed up with the first.
        call("jyCreatedGroupWithContractInfo", "{\"parameters\":{\"contractId\":\"HT-1\",\"uids\":[\"erp_u1002\"],\"groupName\":\"合同一\",\"type\":\"0\"}}");
        JSONObject first = teamsAnswered().getJSONObject(0);
        call("jyCreatedGroupWithContractInfo", "{\"parameters\":{\"contractId\":\"HT-2\",\"uids\":[\"erp_u1003\"],\"groupName\":\"合同二\",\"type\":\"1\"}}");
        JSONObject second = teamsAnswered().getJSONObject(0);
        assertEquals("HT-1", first.getString("contractId"));
        assertEquals("合同一", first.getString("teamName"));
        assertEquals(TeamTypeEnum.Normal, NimStandIn.findTeam(first.getString("teamid")).getType());
        assertEquals("HT-2", second.getString("contractId"));
        // One uid plus admin gives a member count of 2.
        assertEquals("2", second.getString("memberNumber"));
        assertEquals(TeamTypeEnum.Advanced, NimStandIn.findTeam(second.getString("teamid")).getType());
    }

    @Test
    public void contractGroupMissingFieldsGiveTheirToasts() throws Exception {
        // An empty contractId, empty uids and a payload without parameters each stop the call with
        // their own toast.
        call("jyCreatedGroupWithContractInfo", "{\"parameters\":{\"contractId\":\"\",\"uids\":[\"erp_u1002\"],\"type\":\"0\"}}");
        assertEquals("无法创建群组，因为合同id为空", lastToast());
        call("jyCreatedGroupWithContractInfo", "{\"parameters\":{\"contractId\":\"HT-3\",\"uids\":[],\"type\":\"0\"}}");
        assertEquals("无法创建群组，因为成员id为空", lastToast());
        call("jyCreatedGroupWithContractInfo", "{\"contractId\":\"HT-3\"}");
        assertEquals("无法创建群组，因为群组信息为空", lastToast());
        // None of the three refused calls creates a team.
        assertTrue(NimStandIn.TEAMS.isEmpty());
    }
}
