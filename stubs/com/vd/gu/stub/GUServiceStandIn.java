/*
 * A stand-in for the remote generator service, which can't be had here; not a code generator. It
 * answers every path of GURetrofitI on this machine, keeping generations in memory and computing
 * each answer from what it was sent: a stored file's content with each ${name} replaced by the
 * value of the generation's option of that name.
 */
package com.vd.gu.stub;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vd.gu.definition.basic.ErrorBean;
import com.vd.gu.definition.basic.FileBean;
import com.vd.gu.definition.basic.LoadResultBean;
import com.vd.gu.definition.basic.OptionBean;
import com.vd.gu.definition.basic.TargetContentBean;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the generator service's paths at / on the loopback address. Requests are handled one at a
 * time on the server's own thread.
 */
public class GUServiceStandIn {

	private static final Pattern GENERATOR = Pattern.compile("/v1/generator/[^/]+/[^/]+");
	private static final Pattern GENERATION = Pattern.compile("/v1/generation/([^/]+)(?:/content/([^/]*))?");
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, Generation> generations = new HashMap<>();
	private final HttpServer server;
	private int lastId;

	/**
	 * A generation: its options, and its files by name in the order first stored.
	 */
	private static class Generation {
		final Map<String, String> options = new HashMap<>();
		final Map<String, String> files = new LinkedHashMap<>();
	}

	/**
	 * A mistake in a request, answered with its status and an ErrorBean.
	 */
	private static class Mistake extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Mistake(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/**
	 * Starts serving on the given port; 0 takes a free one.
	 */
	public GUServiceStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Serves on the port given as argument (default 8080) until stopped.
	 */
	public static void main(String[] args) throws IOException {
		GUServiceStandIn standIn = new GUServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in generator service at http://localhost:" + standIn.getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getRawPath();
			Matcher matcher = GENERATION.matcher(path);
			if (method.equals("POST") && GENERATOR.matcher(path).matches()) {
				create(exchange);
				return;
			} else if (!matcher.matches()) {
				throw new Mistake(404, "no such path: " + method + " " + path);
			}
			String id = decode(matcher.group(1));
			Generation generation = generations.get(id);
			if (generation == null) {
				throw new Mistake(404, "no generation " + id);
			}
			String reference = matcher.group(2) == null ? null : decode(matcher.group(2));
			switch (method + (reference == null ? "" : reference.isEmpty() ? " list" : " reference")) {
			case "POST":
				send(exchange, 200, load(generation, read(exchange, new TypeReference<List<FileBean>>() {})));
				break;
			case "DELETE":
				generations.remove(id);
				exchange.sendResponseHeaders(204, -1);
				break;
			case "GET reference":
			case "HEAD reference":
				send(exchange, 200, transform(generation, reference));
				break;
			case "PUT reference":
				send(exchange, 200, transform(generation, reference, read(exchange, new TypeReference<FileBean>() {})));
				break;
			case "POST list":
				Map<String, TargetContentBean> contents = new LinkedHashMap<>();
				for (String each : read(exchange, new TypeReference<List<String>>() {})) {
					contents.put(each, transform(generation, each));
				}
				send(exchange, 200, contents);
				break;
			case "PUT list":
				Map<String, TargetContentBean> newContents = new LinkedHashMap<>();
				for (Map.Entry<String, FileBean> entry : read(exchange, new TypeReference<Map<String, FileBean>>() {}).entrySet()) {
					newContents.put(entry.getKey(), transform(generation, entry.getKey(), entry.getValue()));
				}
				send(exchange, 200, newContents);
				break;
			default:
				throw new Mistake(404, "no such path: " + method + " " + path);
			}
		} catch (Mistake e) {
			send(exchange, e.status, error(e.getMessage()));
		} catch (JsonProcessingException e) {
			send(exchange, 400, error("unreadable body: " + e.getOriginalMessage()));
		} finally {
			exchange.close();
		}
	}

	private void create(HttpExchange exchange) throws IOException {
		Generation generation = new Generation();
		for (OptionBean option : read(exchange, new TypeReference<List<OptionBean>>() {})) {
			if (option.getName() == null) {
				throw new Mistake(400, "option without a name");
			}
			generation.options.put(option.getName(), option.getValue());
		}
		String id = String.valueOf(++lastId);
		generations.put(id, generation);
		exchange.getResponseHeaders().set("Location", "/v1/generation/" + id);
		exchange.sendResponseHeaders(201, -1);
	}

	private LoadResultBean load(Generation generation, List<FileBean> files) {
		for (FileBean file : files) {
			if (file.getName() == null) {
				throw new Mistake(400, "file without a name");
			}
		}
		for (FileBean file : files) {
			generation.files.put(file.getName(), file.getContent());
		}
		LoadResultBean result = new LoadResultBean();
		result.setReferences(new ArrayList<>(generation.files.keySet()));
		return result;
	}

	private TargetContentBean transform(Generation generation, String reference) {
		if (!generation.files.containsKey(reference)) {
			throw new Mistake(404, "no reference " + reference);
		}
		String content = generation.files.get(reference);
		StringBuffer result = new StringBuffer();
		Matcher matcher = PLACEHOLDER.matcher(content == null ? "" : content);
		while (matcher.find()) {
			String value = generation.options.get(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		matcher.appendTail(result);
		return content(result.toString());
	}

	/**
	 * As the plain transform where the generation holds the reference; else the old content.
	 */
	private TargetContentBean transform(Generation generation, String reference, FileBean oldContent) {
		return generation.files.containsKey(reference) ? transform(generation, reference) : content(oldContent.getContent());
	}

	private static TargetContentBean content(String content) {
		TargetContentBean result = new TargetContentBean();
		result.setContent(content);
		return result;
	}

	private static ErrorBean error(String message) {
		ErrorBean result = new ErrorBean();
		result.setMessage(message);
		return result;
	}

	/**
	 * Decodes one percent-encoded path segment.
	 */
	private static String decode(String segment) {
		return URI.create("/" + segment).getPath().substring(1);
	}

	private <T> T read(HttpExchange exchange, TypeReference<T> type) throws IOException {
		return mapper.readValue(exchange.getRequestBody(), type);
	}

	/**
	 * Sends the body as JSON; a HEAD request gets the same headers and no body.
	 */
	private void send(HttpExchange exchange, int status, Object body) throws IOException {
		byte[] bytes = mapper.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

}
