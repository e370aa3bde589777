/*
 * Runs each call of GUClient, built from a GUClientConfiguration as a caller would build it,
 * against a GUServiceStandIn server started on a free loopback port before each test and stopped
 * after it. Every call is tried both blocking and with a callback. Callbacks complete an Outcome
 * or HeadOutcome future that the test then waits on. Logging is collected into a list so tests can
 * check the exact lines.
 */
package com.vd.gu.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vd.gu.TechnicalExceptionCreateGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionDeleteGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionLoadGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionTransformDefaultException;
import com.vd.gu.TechnicalExceptionTransformListDefaultException;
import com.vd.gu.TechnicalExceptionTransformListWithOldContentDefaultException;
import com.vd.gu.TechnicalExceptionTransformWithOldContentDefaultException;
import com.vd.gu.client.GUClientI;
import com.vd.gu.client.ResultForCreateGenerator;
import com.vd.gu.definition.basic.FileBean;
import com.vd.gu.definition.basic.LoadResultBean;
import com.vd.gu.definition.basic.OptionBean;
import com.vd.gu.definition.basic.TargetContentBean;
import com.vd.gu.stub.GUServiceStandIn;

import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Goes through GUClient, as a caller builds it, against the stand-in service started in-process.
 */
public class GUClientTest {

	/**
	 * An OptionBean with no name set; the server answers it with 400 "option without a name". No
	 * test changes this shared bean.
	 */
	private static final List<OptionBean> NAMELESS_OPTION = Collections.singletonList(new OptionBean());

	private GUServiceStandIn standIn;
	/**
	 * Synchronized because callback-style calls may log from threads other than the test's.
	 */
	private final List<String> logged = Collections.synchronizedList(new ArrayList<>());
	private GUClientI client;

	@Before
	public void start() throws Exception {
		// Port 0 takes any free port, and the URL is built from the port actually bound. Each test
		// gets a new server, so generation ids restart at 1.
		standIn = new GUServiceStandIn(0);
		client = client(new GUClientConfiguration(new URL("http://localhost:" + standIn.getPort() + "/"), 2000, 5000, 5000));
	}

	@After
	public void stop() {
		standIn.stop();
	}

	private GUClientI client(GUClientConfiguration configuration) {
		// The logging is set before the client is built from this configuration, so every test
		// client writes into the same list.
		configuration.setLogging(logged::add);
		return new GUClient(configuration);
	}

	/**
	 * Creates a generation with the option name=World and loads Hello.java into it; returns its id.
	 */
	private String generation() throws Exception {
		String location = client.createGenerator("hello", "1", Collections.singletonList(option("name", "World"))).getLocation();
		// Keeps the text after the last '/', so "/v1/generation/1" gives "1".
		String id = location.substring(location.lastIndexOf('/') + 1);
		client.loadGenerator(id, Collections.singletonList(file("Hello.java", "class Hello${name} {}")));
		return id;
	}

	@Test
	public void createGeneratorGivesANewGenerationEachCall() throws Exception {
		String first = client.createGenerator("hello", "1", Collections.singletonList(option("name", "World"))).getLocation();
		Outcome outcome = new Outcome();
		// Uses no options, which is allowed; only an option without a name is rejected.
		client.createGeneratorWithCallback("hello", "1", Collections.emptyList(), outcome);
		String second = ((ResultForCreateGenerator) outcome.result()).getLocation();

		assertTrue(first, first.matches("/v1/generation/\\w+"));
		assertTrue(second, second.matches("/v1/generation/\\w+"));
		// The server numbers generations from a counter, so the two locations end in 1 and 2.
		assertNotEquals(first, second);
	}

	@Test
	public void loadGeneratorListsTheLoadedReferences() throws Exception {
		String id = generation();
		// Hello.java comes first because the server keeps files in first-stored order and lists
		// every stored file, not only the ones just sent.
		List<String> expected = Arrays.asList("Hello.java", "b.txt");

		assertEquals(expected, client.loadGenerator(id, Collections.singletonList(file("b.txt", "b"))).getReferences());
		Outcome outcome = new Outcome();
		// Loading b.txt again replaces its content but keeps its place, so the list is unchanged.
		client.loadGeneratorWithCallback(id, Collections.singletonList(file("b.txt", "b")), outcome);
		assertEquals(expected, ((LoadResultBean) outcome.result()).getReferences());
	}

	@Test
	public void transformPutsTheOptionInPlace() throws Exception {
		String id = generation();

		// The generation's option name=World replaces ${name} in "class Hello${name} {}".
		assertEquals("class HelloWorld {}", client.transform(id, "Hello.java").getContent());
		Outcome outcome = new Outcome();
		client.transformWithCallback(id, "Hello.java", outcome);
		assertEquals("class HelloWorld {}", ((TargetContentBean) outcome.result()).getContent());
	}

	@Test
	public void transformWithOldContentKeepsTheOldContentOfAnUnknownReference() throws Exception {
		String id = generation();

		assertEquals("class HelloWorld {}", client.transformWithOldContent(id, "Hello.java", file("Hello.java", "old")).getContent());
		// Other.java was never loaded, so its old content comes back instead of a 404.
		assertEquals("old", client.transformWithOldContent(id, "Other.java", file("Other.java", "old")).getContent());
		Outcome outcome = new Outcome();
		client.transformWithOldContentWithCallback(id, "Hello.java", file("Hello.java", "old"), outcome);
		assertEquals("class HelloWorld {}", ((TargetContentBean) outcome.result()).getContent());
	}

	@Test
	public void transformListIsKeyedByReference() throws Exception {
		String id = generation();
		client.loadGenerator(id, Collections.singletonList(file("b.txt", "b ${name}")));
		List<String> references = Arrays.asList("Hello.java", "b.txt");

		// Both references are transformed with the same option, so "b ${name}" gives "b World".
		assertContents("{Hello.java=class HelloWorld {}, b.txt=b World}", client.transformList(id, references));
		Outcome outcome = new Outcome();
		client.transformListWithCallback(id, references, outcome);
		assertContents("{Hello.java=class HelloWorld {}, b.txt=b World}", outcome.result());
	}

	@Test
	public void transformListWithOldContentKeepsTheOldContentOfAnUnknownReference() throws Exception {
		String id = generation();
		Map<String, FileBean> oldContents = new HashMap<>();
		oldContents.put("Hello.java", file("Hello.java", "old"));
		oldContents.put("Other.java", file("Other.java", "old other"));

		assertContents("{Hello.java=class HelloWorld {}, Other.java=old other}", client.transformListWithOldContent(id, oldContents));
		Outcome outcome = new Outcome();
		client.transformListWithOldContentWithCallback(id, oldContents, outcome);
		assertContents("{Hello.java=class HelloWorld {}, Other.java=old other}", outcome.result());
	}

	@Test
	public void transformHeadGivesTheLengthOfTheGeneratedBody() throws Exception {
		String id = generation();
		// Serializes the GET result as the server does. For {"content":"class HelloWorld {}"} that
		// is 12 + 19 + 2 = 33 bytes. This is the Content-Length the server sends for the HEAD
		// request, which has no body.
		String length = String.valueOf(new ObjectMapper().writeValueAsBytes(client.transform(id, "Hello.java")).length);

		// The test expects the header under its lower-case name, as a one-element list.
		assertEquals(Collections.singletonList(length), client.transformHead(id, "Hello.java").get("content-length"));
		HeadOutcome outcome = new HeadOutcome();
		client.transformHeadWithCallback(id, "Hello.java", outcome);
		assertEquals(Collections.singletonList(length), outcome.get(10, TimeUnit.SECONDS).get("content-length"));
	}

	@Test
	public void deleteGeneratorRemovesTheGeneration() throws Exception {
		String first = generation();
		String second = generation();

		client.deleteGenerator(first);
		Outcome outcome = new Outcome();
		client.deleteGeneratorWithCallback(second, outcome);
		// "onSuccess" is what Outcome completes with for a success that carries no result.
		assertEquals("onSuccess", outcome.result());
		for (String id : Arrays.asList(first, second)) {
			// Both generations are gone, so the server answers each transform with 404 "no
			// generation ...".
			assertThrows(TechnicalExceptionTransformDefaultException.class, () -> client.transform(id, "Hello.java"));
		}
	}

	@Test
	public void callsAreLoggedToTheConfigurationsLogging() throws Exception {
		client.createGenerator("hello", "1", Collections.emptyList());

		String url = "http://localhost:" + standIn.getPort() + "/v1/generator/hello/1";
		// Exactly two lines, request and status, so the level in effect adds no header lines.
		assertEquals(2, logged.size());
		assertEquals("--> POST " + url, logged.get(0));
		// 201 Created is the server's answer to creating a generation. The duration is whatever
		// the call took, so only its digits are matched.
		assertTrue(logged.get(1), logged.get(1).matches("<-- 201 Created " + url + " \\(\\d+ms\\)"));
	}

	@Test
	public void anInterceptorAddedByTheConfigurationSeesTheCalls() throws Exception {
		List<String> seen = new ArrayList<>();
		// The anonymous configuration adds its own interceptor to the OkHttp builder, and this
		// test expects it to see each request.
		client = client(new GUClientConfiguration(new URL("http://localhost:" + standIn.getPort() + "/"), 2000, 5000, 5000) {
			@Override
			public void customizeOkHttpClientBuilder(OkHttpClient.Builder builder) {
				builder.addInterceptor(chain -> {
					seen.add(chain.request().method() + " " + chain.request().url().encodedPath());
					return chain.proceed(chain.request());
				});
			}
		});
		// generation() uses the reassigned client, so both of its requests pass through the added
		// interceptor.
		String id = generation();

		// Only create and load are made, in that order. The encoded path carries the id that
		// create returned.
		assertEquals(Arrays.asList("POST /v1/generator/hello/1", "POST /v1/generation/" + id), seen);
	}

	@Test
	public void aNonSuccessfulAnswerGivesTheCallsTechnicalExceptionWithTheServicesMessage() throws Exception {
		List<String> references = Collections.singletonList("a");
		Map<String, FileBean> oldContents = Collections.singletonMap("a", file("a", "old"));

		// No generation 9 exists here because the fresh server has created none. The server checks
		// the id before it reads any body, so even delete and an empty load get 404 "no generation
		// 9".
		assertEquals("option without a name", assertThrows(TechnicalExceptionCreateGeneratorDefaultException.class, () -> client.createGenerator("g", "1", NAMELESS_OPTION)).getResponseCodeDefault().getMessage());
		assertEquals("no generation 9", assertThrows(TechnicalExceptionDeleteGeneratorDefaultException.class, () -> client.deleteGenerator("9")).getResponseCodeDefault().getMessage());
		assertEquals("no generation 9", assertThrows(TechnicalExceptionLoadGeneratorDefaultException.class, () -> client.loadGenerator("9", Collections.emptyList())).getResponseCodeDefault().getMessage());
		assertEquals("no generation 9", assertThrows(TechnicalExceptionTransformDefaultException.class, () -> client.transform("9", "a")).getResponseCodeDefault().getMessage());
		assertEquals("no generation 9", assertThrows(TechnicalExceptionTransformWithOldContentDefaultException.class, () -> client.transformWithOldContent("9", "a", file("a", "old"))).getResponseCodeDefault().getMessage());
		assertEquals("no generation 9", assertThrows(TechnicalExceptionTransformListDefaultException.class, () -> client.transformList("9", references)).getResponseCodeDefault().getMessage());
		assertEquals("no generation 9", assertThrows(TechnicalExceptionTransformListWithOldContentDefaultException.class, () -> client.transformListWithOldContent("9", oldContents)).getResponseCodeDefault().getMessage());

		// One Outcome per call, so each failure is checked against the callback method of its own
		// call, which prefixes the call's name.
		Outcome[] outcomes = new Outcome[7];
		Arrays.setAll(outcomes, i -> new Outcome());
		client.createGeneratorWithCallback("g", "1", NAMELESS_OPTION, outcomes[0]);
		client.deleteGeneratorWithCallback("9", outcomes[1]);
		client.loadGeneratorWithCallback("9", Collections.emptyList(), outcomes[2]);
		client.transformWithCallback("9", "a", outcomes[3]);
		client.transformWithOldContentWithCallback("9", "a", file("a", "old"), outcomes[4]);
		client.transformListWithCallback("9", references, outcomes[5]);
		client.transformListWithOldContentWithCallback("9", oldContents, outcomes[6]);
		assertEquals("CreateGenerator: option without a name", outcomes[0].result());
		assertEquals("DeleteGenerator: no generation 9", outcomes[1].result());
		assertEquals("LoadGenerator: no generation 9", outcomes[2].result());
		assertEquals("Transform: no generation 9", outcomes[3].result());
		assertEquals("TransformWithOldContent: no generation 9", outcomes[4].result());
		assertEquals("TransformList: no generation 9", outcomes[5].result());
		assertEquals("TransformListWithOldContent: no generation 9", outcomes[6].result());
	}

	@Test
	public void transformHeadOfAnUnknownReferenceFailsWithTheStatus() throws Exception {
		String id = generation();

		// The 404 for an unknown reference comes on a HEAD request, which has no body. The test
		// expects only a RuntimeException whose message names the status.
		RuntimeException thrown = assertThrows(RuntimeException.class, () -> client.transformHead(id, "Missing.java"));
		assertTrue(thrown.getMessage(), thrown.getMessage().contains("http status code: 404"));
		HeadOutcome outcome = new HeadOutcome();
		client.transformHeadWithCallback(id, "Missing.java", outcome);
		// onFailure completes the future exceptionally, so get throws ExecutionException, and its
		// cause is the error passed to the callback.
		Throwable failure = assertThrows(ExecutionException.class, () -> outcome.get(10, TimeUnit.SECONDS)).getCause();
		assertTrue(failure.getMessage(), failure.getMessage().contains("http status code: 404"));
	}

	@Test
	public void aRefusedConnectionFails() throws Exception {
		int port;
		// Binds a free port and closes it at once, so nothing listens there and connecting to it
		// is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		client = client(new GUClientConfiguration(new URL("http://localhost:" + port + "/"), 2000, 5000, 5000));

		assertThrows(RuntimeException.class, () -> client.transform("1", "a"));
		Outcome outcome = new Outcome();
		client.transformWithCallback("1", "a", outcome);
		// The refused connection reaches onFailure rather than a technical-exception callback.
		assertThrows(ExecutionException.class, () -> outcome.result());
	}

	private static void assertContents(String expected, Object contents) {
		// A TreeMap sorts by reference, so the string compared does not depend on the order of the
		// returned map. For example, it gives "{Hello.java=..., b.txt=...}".
		Map<String, String> actual = new TreeMap<>();
		((Map<?, ?>) contents).forEach((reference, content) -> actual.put((String) reference, ((TargetContentBean) content).getContent()));
		assertEquals(expected, actual.toString());
	}

	private static OptionBean option(String name, String value) {
		OptionBean option = new OptionBean();
		option.setName(name);
		option.setValue(value);
		return option;
	}

	private static FileBean file(String name, String content) {
		FileBean file = new FileBean();
		file.setName(name);
		file.setContent(content);
		return file;
	}

	/**
	 * Takes the callback that a call reaches: a success's result, "onSuccess" for a call without
	 * one, the technical exception's call and message, or a failure as exceptional completion.
	 */
	private static class Outcome extends CompletableFuture<Object> implements GUClientI.CreateGeneratorCallback, GUClientI.DeleteGeneratorCallback,
			GUClientI.LoadGeneratorCallback, GUClientI.TransformCallback, GUClientI.TransformWithOldContentCallback, GUClientI.TransformListCallback,
			GUClientI.TransformListWithOldContentCallback {

		Object result() throws Exception {
			// The 10-second bound turns a callback that never fires into a TimeoutException
			// instead of a hung test.
			return get(10, TimeUnit.SECONDS);
		}

		public void onSuccess(ResultForCreateGenerator result) { complete(result); }
		public void onSuccess() { complete("onSuccess"); }
		public void onSuccess(LoadResultBean result) { complete(result); }
		public void onSuccess(TargetContentBean result) { complete(result); }
		public void onSuccess(Map<String, TargetContentBean> result) { complete(result); }
		public void onFailure(Throwable error) { completeExceptionally(error); }
		/**
		 * Technical exceptions complete the future normally, with the call's name and the
		 * service's message, so a test can tell which callback fired.
		 */
		public void onTechnicalExceptionCreateGeneratorDefault(TechnicalExceptionCreateGeneratorDefaultException e) { complete("CreateGenerator: " + e.getResponseCodeDefault().getMessage()); }
		public void onTechnicalExceptionDeleteGeneratorDefault(TechnicalExceptionDeleteGeneratorDefaultException e) { complete("DeleteGenerator: " + e.getResponseCodeDefault().getMessage()); }
		public void onTechnicalExceptionLoadGeneratorDefault(TechnicalExceptionLoadGeneratorDefaultException e) { complete("LoadGenerator: " + e.getResponseCodeDefault().getMessage()); }
		public void onTechnicalExceptionTransformDefault(TechnicalExceptionTransformDefaultException e) { complete("Transform: " + e.getResponseCodeDefault().getMessage()); }
		public void onTechnicalExceptionTransformWithOldContentDefault(TechnicalExceptionTransformWithOldContentDefaultException e) { complete("TransformWithOldContent: " + e.getResponseCodeDefault().getMessage()); }
		public void onTechnicalExceptionTransformListDefault(TechnicalExceptionTransformListDefaultException e) { complete("TransformList: " + e.getResponseCodeDefault().getMessage()); }
		public void onTechnicalExceptionTransformListWithOldContentDefault(TechnicalExceptionTransformListWithOldContentDefaultException e) { complete("TransformListWithOldContent: " + e.getResponseCodeDefault().getMessage()); }

	}

	/**
	 * Takes transformHead's callback: its headers, or a failure as exceptional completion.
	 */
	private static class HeadOutcome extends CompletableFuture<Map<String, List<String>>> implements GUClientI.TransformHeadCallback {

		/**
		 * Completes with the headers map as given; HeadOutcome has no technical-exception
		 * callback, so failures come only through onFailure.
		 */
		public void onSuccess(Map<String, List<String>> result) { complete(result); }
		public void onFailure(Throwable error) { completeExceptionally(error); }

	}

}
