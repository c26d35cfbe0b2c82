/*
 * Runs each post-processor through PostProcessorRunner and checks two outputs: the custom metrics
 * rows left in the request attribute, and the JSON that the processors post to a local
 * ServicesServer. One server serves the whole class on the port of the LogerURL config value. Its
 * log list is cleared before each test, so each test's log assertions see only its own calls. The
 * session behind an X-Kony-Authorization token is whatever that server answers from sessions.json.
 */
package com.wellato.rb.postprocessors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.rb.utils.RBConstants;
import com.wellato.rb.utils.ServiceConfig;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.exceptions.MetricsException;

import fabric.PostProcessorRunner;
import fabric.ServicesServer;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each post-processor as Fabric does, against the local stand-in of the identity session, log service and
 * event queue (stubs/). Requests and results are lenient JSON: {'params': {...}, 'headers': {...}}.
 */
public class PostProcessorsTest {
	/**
	 * Header fragment spliced into request JSON; token-alice is the sessions.json key whose
	 * session supplies alice, 1001 and session-alice-1 in the log assertions.
	 */
	private static final String ALICE = "'headers': {'X-Kony-Authorization': 'token-alice'}";
	/**
	 * Static, so one server serves all tests; it is started once before them and stopped once
	 * after them.
	 */
	private static ServicesServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Only the port of LogerURL is used, so the processors' calls to that configured URL land
		// on this localhost server.
		server = new ServicesServer(new URL(ServiceConfig.getValue("LogerURL")).getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void clearLog() {
		// events is not cleared, so the locked-login test below has to pick out its own event by
		// username.
		server.logEntries.clear();
	}

	// Metrics

	@Test
	public void enrolmentStatusFollowsOpstatus() throws Exception {
		// opstatus 0 gives "Success"; a nonzero or missing opstatus gives "failed", in lower case.
		assertEquals("Success", metrics(run("UserEnrolmentPostProcessor", "{}", "{'opstatus': 0}")).get(0).get("enrolment_status"));
		assertEquals("failed", metrics(run("UserEnrolmentPostProcessor", "{}", "{'opstatus': 8009}")).get(0).get("enrolment_status"));
		assertEquals("failed", metrics(run("UserEnrolmentPostProcessor", "{}", "{}")).get(0).get("enrolment_status"));
	}

	@Test
	public void searchMetricOnlyForSearch() throws Exception {
		assertEquals(true, metrics(run("GetTransactionPostProcessor", "{'params': {'searchType': 'Search'}}", "{}")).get(0).get("search"));
		// A non-Search type records no row at all, so the attribute is never created and metrics
		// returns null.
		assertNull(metrics(run("GetTransactionPostProcessor", "{'params': {'searchType': 'Recent'}}", "{}")));
	}

	@Test
	public void loginMetrics() throws Exception {
		// A session_token in security_attributes counts as success and leaves user_status unset;
		// an errorMessage mentioning locked gives failed plus locked.
		Map<String, Object> row = metrics(run("LoginPostProcessor", "{}", "{'security_attributes': {'session_token': 's-1'}}")).get(0);
		assertEquals("success", row.get("login_status"));
		assertNull(row.get("user_status"));
		row = metrics(run("LoginPostProcessor", "{}", "{'errorMessage': 'Login failed: user is locked'}")).get(0);
		assertEquals("failed", row.get("login_status"));
		assertEquals("locked", row.get("user_status"));
	}

	@Test(expected = MetricsException.class)
	public void doubleMetricThatIsNoNumberThrows() throws Exception {
		// "ten" can't be parsed as a double, and getTypedValue wraps such a parse failure in the
		// MetricsException expected here.
		run("CreateTransferPostProcessor", "{'params': {'amount': 'ten'}}", "{'opstatus': 0}");
	}

	// Activity logs and the login alert

	@Test
	public void billPayLogsTheSumOfItsPayments() throws Exception {
		String reportingParams = "%7B%22chnl%22%3A%22mobile%22%2C%22dm%22%3A%22Pixel%207%22%2C%22plat%22%3A%22android%22%7D";
		DataControllerRequest request = run("CreateBillPayPostProcessor",
				"{'params': {'bulkPayString': '[{\"paidAmount\": \"25.50\"}, {\"paidAmount\": \"40\"}]'}, 'headers': {"
						+ "'X-Kony-Authorization': 'token-alice', 'X-Kony-ReportingParams': '" + reportingParams + "',"
						+ "'X-Forwarded-For': '198.51.100.23, 192.0.2.10'}}",
				"{'opstatus': 0, 'payments': [{'Id': 'BP-1', 'fromAccountNumber': '111'}, {'Id': 'BP-2'}]}");
		// Two rows, with the second row's value 40.0 being the last payment's paidAmount, while
		// the log entry below carries the total 25.50 + 40 = 65.5.
		assertEquals(2, metrics(request).size());
		assertEquals(40.0, metrics(request).get(1).get("transaction_amount_sum_value"));
		assertEquals(1, server.logEntries.size());
		JsonObject entry = server.logEntries.get(0);
		assertEquals("65.5", entry.get("amount").getAsString());
		assertEquals("BP-1", entry.get("transactionId").getAsString());
		assertEquals("111", entry.get("fromAccount").getAsString());
		assertEquals("alice", entry.get("username").getAsString());
		assertEquals("1001", entry.get("customerId").getAsString());
		assertEquals("session-alice-1", entry.get("sessionId").getAsString());
		assertEquals("mobile", entry.get("channel").getAsString());
		assertEquals("Pixel 7", entry.get("device").getAsString());
		assertEquals("android", entry.get("operatingSystem").getAsString());
		// Only the first address of the X-Forwarded-For list is logged.
		assertEquals("198.51.100.23", entry.get("ipAddress").getAsString());

		run("CreateBillPayPostProcessor", "{'params': {'bulkPayString': '[]'}, " + ALICE + "}", "{'opstatus': 1}");
		// With no payments in the result, transactionId is logged as "", and opstatus 1 gives
		// Failed.
		assertEquals("", lastLogEntry().get("transactionId").getAsString());
		assertEquals("Failed", lastLogEntry().get("status").getAsString());

		request = run("CreateBillPayPostProcessor", "{'params': {'bulkPayString': '[{\"paidAmount\": \"25.50\"}, {}]'}, " + ALICE + "}", "{}");
		// The second payment has no paidAmount, so no value is recorded for it; the logged amount
		// is 25.5 from the first alone, and the missing opstatus gives Failed.
		assertNull(metrics(request).get(1).get("transaction_amount_sum_value"));
		assertEquals("Failed", lastLogEntry().get("status").getAsString());
		assertEquals("25.5", lastLogEntry().get("amount").getAsString());
	}

	@Test
	public void transferStatus() throws Exception {
		// With opstatus 0, isScheduled false gives Posted and true gives Pending; opstatus 1 or
		// none gives Failed.
		run("CreateTransferPostProcessor", "{'params': {'isScheduled': 'false'}, " + ALICE + "}", "{'opstatus': 0}");
		assertEquals("Posted", lastLogEntry().get("status").getAsString());
		run("CreateTransferPostProcessor", "{'params': {'isScheduled': 'true'}, " + ALICE + "}", "{'opstatus': 0}");
		assertEquals("Pending", lastLogEntry().get("status").getAsString());
		run("CreateTransferPostProcessor", "{'params': {'isScheduled': 'false'}, " + ALICE + "}", "{'opstatus': 1}");
		assertEquals("Failed", lastLogEntry().get("status").getAsString());
		run("CreateTransferPostProcessor", "{'params': {'isScheduled': 'false'}, " + ALICE + "}", "{}");
		assertEquals("Failed", lastLogEntry().get("status").getAsString());
	}

	@Test
	public void passwordResetLogsTheSessionUser() throws Exception {
		// The string "0" is accepted as success just like the number 0.
		run("ResetUserPasswordPostProcessor", "{" + ALICE + "}", "{'opstatus': '0'}");
		assertEquals("Password Change Successful", lastLogEntry().get("description").getAsString());
		assertEquals("alice", lastLogEntry().get("username").getAsString());
	}

	@Test
	public void userDetailsUpdate() throws Exception {
		run("UpdateUserDetailsPostProcessor", "{'params': {'alertsTurnedOn': 'false'}, " + ALICE + "}", "{'opstatus': 0}");
		assertEquals("Disable Account Alerts", lastLogEntry().get("description").getAsString());
		// Cleared so that the isEmpty check below sees only the second call.
		server.logEntries.clear();
		run("UpdateUserDetailsPostProcessor", "{'params': {'firstName': 'Alice'}, " + ALICE + "}", "{'opstatus': 0}");
		assertTrue(server.logEntries.isEmpty());
	}

	@Test
	public void verifyOtpWithoutSessionUserLogsTheSecurityKey() throws Exception {
		// "unknown" is not in sessions.json, so the session server answers 401.
		run("VerifyOTPPostProcessor", "{'params': {'securityKey': 'key-7'}, 'headers': {'X-Kony-Authorization': 'unknown'}}",
				"{'errorCode': 3400}");
		// errorCode 3400 still counts as Successful, and the username falls back to the
		// securityKey parameter.
		assertEquals("Successful", lastLogEntry().get("status").getAsString());
		assertEquals("key-7", lastLogEntry().get("username").getAsString());
	}

	@Test
	public void serverPropertyOverridesServiceConfig() throws Exception {
		// The stub server-property lookup reads JVM system properties, and
		// ServiceConfig.getValue(key, request) prefers a non-blank server property over the file
		// entry. The session URL therefore stops pointing at the session endpoints, and even
		// alice's valid token yields the securityKey fallback.
		System.setProperty(RBConstants.USER_SESSION_URL, ServiceConfig.getValue("LogerURL") + "/none");
		try {
			run("VerifyOTPPostProcessor", "{'params': {'securityKey': 'key-7'}, " + ALICE + "}", "{'errorCode': 3400}");
		} finally {
			// Cleared in finally so a failing run can't leave the override in place for later
			// tests.
			System.clearProperty(RBConstants.USER_SESSION_URL);
		}
		assertEquals("key-7", lastLogEntry().get("username").getAsString());
	}

	@Test
	public void lockedLoginSendsAccountLockedEvent() throws Exception {
		run("LoginPostProcessor", "{'params': {'UserName': 'bob'}}", "{'errorMessage': 'user is locked'}");
		JsonObject event = null;
		// Polls up to 50 times at 100 ms (5 s), since the event can arrive after run returns; if
		// none comes, event stays null and the assertion fails with a NullPointerException.
		for (int i = 0; i < 50 && null == event; i++) {
			Thread.sleep(100);
			for (JsonObject queued : server.events)
				if (queued.has("username") && "bob".equals(queued.get("username").getAsString()))
					event = queued.getAsJsonArray("events").get(0).getAsJsonObject();
		}
		assertEquals("ACCOUNT_LOCKED", event.get("eventType").getAsString());
		assertEquals("bob", event.get("username").getAsString());
	}

	private static DataControllerRequest run(String postProcessor, String request, String result) throws Exception {
		// Gson's parseString is lenient, which is what lets the tests write JSON with single
		// quotes.
		return PostProcessorRunner.run("com.wellato.rb.postprocessors." + postProcessor,
				JsonParser.parseString(request).getAsJsonObject(), JsonParser.parseString(result).getAsJsonObject());
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> metrics(DataControllerRequest request) {
		// Null when the post-processor recorded no metrics on this request.
		return (List<Map<String, Object>>) request.getAttribute(RBConstants.C_CUSTOM_METRICS);
	}

	private static JsonObject lastLogEntry() {
		// Throws IndexOutOfBoundsException when the test's calls logged nothing.
		return server.logEntries.get(server.logEntries.size() - 1);
	}
}
