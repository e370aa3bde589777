/*
 * Exposes a remote HTTP service as the GUClientI operations, using Retrofit over OkHttp. The
 * constructor builds one OkHttp client from the configuration's timeouts and interceptors, then a
 * Retrofit instance with a Jackson converter, and creates the GURetrofitI proxy that every
 * operation calls to get its Call. Each operation comes in two forms. The blocking form executes
 * the call and, on a non-2xx reply, decodes the error body into an ErrorBean and throws an
 * exception specific to that operation. The callback form enqueues the call and routes the same
 * outcomes to callback methods. The retrofit field is used both for the proxy and for decoding
 * error bodies, so one converter setup governs success and error payloads alike.
 */
package com.vd.gu.client.impl;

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
import com.vd.gu.definition.basic.ErrorBean;
import com.vd.gu.definition.basic.FileBean;
import com.vd.gu.definition.basic.LoadResultBean;
import com.vd.gu.definition.basic.OptionBean;
import com.vd.gu.definition.basic.TargetContentBean;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Only the constructor assigns the client fields, so one instance can serve many calls. The
 * blocking methods turn transport problems into unchecked RuntimeExceptions, which leaves the
 * operation-specific exception as the only checked one.
 */
public class GUClient implements GUClientI {

	/**
	 * Returned by getConfiguration. It is assigned before the null check, but the check throws
	 * before anything dereferences it.
	 */
	private final GUClientConfiguration configuration;
	/**
	 * The Retrofit-generated proxy. Each operation starts by calling the method of the same name
	 * on it to obtain a Call.
	 */
	private GURetrofitI serviceGU;
	/**
	 * Built once in the constructor and handed to Retrofit, which runs every request through it
	 * and its interceptors.
	 */
	private OkHttpClient okHttpClient;
	/**
	 * Besides creating the proxy, each error path asks this instance for an ErrorBean converter.
	 * The factories registered in the constructor therefore decide how error bodies are parsed.
	 */
	private Retrofit retrofit;
	
	
	public GUClient(GUClientConfiguration configuration) {
		super();
		this.configuration = configuration;
		// Without this check, a null configuration would fail later with an anonymous
		// NullPointerException in getTimeoutConnect. Here it fails with a named message instead.
		if (configuration == null) {
			throw new NullPointerException("parameter 'configuration' must not be null");
		}
		
		// OkHttp runs the application interceptor once per call and the two network interceptors
		// once per network request, in the order they are added. The logging interceptor therefore
		// sees the request after GUClientNetworkInterceptor has handled it. Each settings object
		// receives this client while serviceGU, okHttpClient and retrofit are still null. Timeouts
		// are read as milliseconds, so a value of 5000 gives five seconds.
		OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
        .addInterceptor(new GUClientApplicationInterceptor(new GUClientApplicationInterceptorSettings(this)))
        .addNetworkInterceptor(new GUClientNetworkInterceptor(new GUClientNetworkInterceptorSettings(this)))
        .addNetworkInterceptor(new GUClientLoggingInterceptor(new GUClientLoggingInterceptorSettings(this)))
        .connectTimeout(configuration.getTimeoutConnect().intValue(), TimeUnit.MILLISECONDS)
        .writeTimeout(configuration.getTimeoutWrite().intValue(), TimeUnit.MILLISECONDS)
        .readTimeout(configuration.getTimeoutRead().intValue(), TimeUnit.MILLISECONDS);

    // This runs after the defaults above are set, so the configuration can override those timeouts
    // or add interceptors, which run after the ones already registered.
    configuration.customizeOkHttpClientBuilder(okHttpClientBuilder);

    okHttpClient = okHttpClientBuilder.build();

		Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

		// Retrofit rejects a base URL whose path does not end in a slash. A configured URL with a
		// path segment must therefore end with '/'.
		retrofitBuilder.baseUrl(configuration.getUrl().toString());

		// Retrofit asks converter factories in the order they were added, and the first one that
		// offers a converter wins. The set currently holds only the Jackson factory, because
		// getPrimitiveConverterFactory returns null. A HashSet has no defined iteration order, so
		// once it holds two factories, which one is tried first is not fixed.
		getConverterFactories().forEach(f -> retrofitBuilder.addConverterFactory(f));

		retrofitBuilder.client(okHttpClient);

		retrofit = retrofitBuilder.build();

		// This must come last, because the proxy needs the finished Retrofit instance with its
		// client and converters.
		serviceGU = retrofit.create(GURetrofitI.class);

	}

	/**
	 * Sends the options and blocks until a reply arrives. On success it wraps the reply's Location
	 * header, which OkHttp returns as null when the header is absent.
	 */
	@Override
	public ResultForCreateGenerator createGenerator(String generatorId, String generatorVersion, List<OptionBean> request) throws TechnicalExceptionCreateGeneratorDefaultException {
		
		Call<ResponseBody> call = serviceGU.createGenerator(generatorId, generatorVersion, request);

		Response<ResponseBody> response = null;
		try {
			response = call.execute();
			// isSuccessful is true only for status codes 200 to 299. Any other status, including a
			// 3xx that OkHttp did not follow, takes this branch.
			if (!response.isSuccessful()) {
				TechnicalExceptionCreateGeneratorDefaultException ex = new TechnicalExceptionCreateGeneratorDefaultException();
				ErrorBean exceptionData;
				
				// The converter comes from the Jackson factory. If the error body is not JSON that
				// fits ErrorBean, Jackson throws an IOException subclass, which the last catch
				// turns into a RuntimeException instead of the typed exception.
				Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
				exceptionData = errorConverter.convert(response.errorBody());
				
				ex.setResponseCodeDefault(exceptionData);
				throw ex;
			}
			return new ResultForCreateGenerator(response.headers().get("Location"));
		} catch (ConnectException e) {
			// ConnectException and SocketTimeoutException both extend IOException, so these
			// catches must come before the generic one. A connection failure keeps its original
			// message.
			throw new RuntimeException(e.getMessage(), e );
		} catch (SocketTimeoutException e) {
			throw new RuntimeException("connection took to long, timeout", e );
		} catch (IOException e) {
			// response is non-null only if execute returned and a later step failed, such as
			// parsing the error body. For example, a 500 reply with a malformed body gives
			// "IOException: http status code: 500 Internal Server Error: " followed by the parser
			// message.
			throw new RuntimeException("IOException: " + (response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "")+ e.getMessage(), e );
		}
	
	}
	
	/**
	 * Returns at once; the result arrives through Retrofit's callback executor, not on the calling
	 * thread. Exactly one callback method is invoked per call.
	 */
	@Override
	public void createGeneratorWithCallback(String generatorId, String generatorVersion, List<OptionBean> request, GUClientI.CreateGeneratorCallback callback) {
	
		Call<ResponseBody> call = serviceGU.createGenerator(generatorId, generatorVersion, request);

		call.enqueue(new retrofit2.Callback<ResponseBody>() {
			
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// The try also wraps the caller's own onSuccess and typed-error handlers. An
				// exception thrown inside them is reported again through onFailure, wrapped in an
				// IOException.
				try {
					if (response.isSuccessful()) {
						callback.onSuccess(new ResultForCreateGenerator(response.headers().get("Location")));
					} else {
						TechnicalExceptionCreateGeneratorDefaultException ex = new TechnicalExceptionCreateGeneratorDefaultException();
						ErrorBean exceptionData;
						
						Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
						exceptionData = errorConverter.convert(response.errorBody());
						
						ex.setResponseCodeDefault(exceptionData);
						callback.onTechnicalExceptionCreateGeneratorDefault(ex);
					}
				} catch (Exception e) {
					// Unlike the blocking form, nothing is wrapped in a RuntimeException here. A
					// failure to parse the error body reaches onFailure as an IOException with the
					// status prefix, for example "http status code: 502 Bad Gateway: ...".
					callback.onFailure(new IOException((response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "") + e.getMessage(), e));
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// Transport failures such as connection refusal, timeout or cancellation are
				// passed through unchanged, whereas the blocking form wraps them in
				// RuntimeException.
				callback.onFailure(t);
			}
		});
	}
	
	/**
	 * Blocks until the reply arrives. A 2xx status is the only sign of success, and any response
	 * body is ignored.
	 */
	@Override
	public void deleteGenerator(String id) throws TechnicalExceptionDeleteGeneratorDefaultException {
		
		Call<ResponseBody> call = serviceGU.deleteGenerator(id);

		Response<ResponseBody> response = null;
		try {
			response = call.execute();
			if (!response.isSuccessful()) {
				TechnicalExceptionDeleteGeneratorDefaultException ex = new TechnicalExceptionDeleteGeneratorDefaultException();
				ErrorBean exceptionData;
				
				Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
				exceptionData = errorConverter.convert(response.errorBody());
				
				ex.setResponseCodeDefault(exceptionData);
				throw ex;
			}
			return;
		} catch (ConnectException e) {
			throw new RuntimeException(e.getMessage(), e );
		} catch (SocketTimeoutException e) {
			throw new RuntimeException("connection took to long, timeout", e );
		} catch (IOException e) {
			throw new RuntimeException("IOException: " + (response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "")+ e.getMessage(), e );
		}
	
	}
	
	/**
	 * Success carries no data, so onSuccess takes no argument. Errors follow the same routing as
	 * createGeneratorWithCallback.
	 */
	@Override
	public void deleteGeneratorWithCallback(String id, GUClientI.DeleteGeneratorCallback callback) {
	
		Call<ResponseBody> call = serviceGU.deleteGenerator(id);

		call.enqueue(new retrofit2.Callback<ResponseBody>() {
			
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					if (response.isSuccessful()) {
						callback.onSuccess();
					} else {
						TechnicalExceptionDeleteGeneratorDefaultException ex = new TechnicalExceptionDeleteGeneratorDefaultException();
						ErrorBean exceptionData;
						
						Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
						exceptionData = errorConverter.convert(response.errorBody());
						
						ex.setResponseCodeDefault(exceptionData);
						callback.onTechnicalExceptionDeleteGeneratorDefault(ex);
					}
				} catch (Exception e) {
					callback.onFailure(new IOException((response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "") + e.getMessage(), e));
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				callback.onFailure(t);
			}
		});
	}
	
	/**
	 * The success body is decoded by Jackson into a LoadResultBean. Retrofit yields a null body
	 * for 204 and 205 replies, so the result can be null.
	 */
	@Override
	public LoadResultBean loadGenerator(String id, List<FileBean> request) throws TechnicalExceptionLoadGeneratorDefaultException {
		
		Call<LoadResultBean> call = serviceGU.loadGenerator(id, request);

		Response<LoadResultBean> response = null;
		try {
			response = call.execute();
			if (!response.isSuccessful()) {
				TechnicalExceptionLoadGeneratorDefaultException ex = new TechnicalExceptionLoadGeneratorDefaultException();
				ErrorBean exceptionData;
				
				Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
				exceptionData = errorConverter.convert(response.errorBody());
				
				ex.setResponseCodeDefault(exceptionData);
				throw ex;
			}
			return response.body();
		} catch (ConnectException e) {
			throw new RuntimeException(e.getMessage(), e );
		} catch (SocketTimeoutException e) {
			throw new RuntimeException("connection took to long, timeout", e );
		} catch (IOException e) {
			throw new RuntimeException("IOException: " + (response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "")+ e.getMessage(), e );
		}
	
	}
	
	/**
	 * On success, onSuccess receives the decoded LoadResultBean, which may be null for an empty
	 * 2xx reply. Errors are routed as in the other callback methods.
	 */
	@Override
	public void loadGeneratorWithCallback(String id, List<FileBean> request, GUClientI.LoadGeneratorCallback callback) {
	
		Call<LoadResultBean> call = serviceGU.loadGenerator(id, request);

		call.enqueue(new retrofit2.Callback<LoadResultBean>() {
			
			@Override
			public void onResponse(Call<LoadResultBean> call, Response<LoadResultBean> response) {
				try {
					if (response.isSuccessful()) {
						callback.onSuccess(response.body());
					} else {
						TechnicalExceptionLoadGeneratorDefaultException ex = new TechnicalExceptionLoadGeneratorDefaultException();
						ErrorBean exceptionData;
						
						Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
						exceptionData = errorConverter.convert(response.errorBody());
						
						ex.setResponseCodeDefault(exceptionData);
						callback.onTechnicalExceptionLoadGeneratorDefault(ex);
					}
				} catch (Exception e) {
					callback.onFailure(new IOException((response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "") + e.getMessage(), e));
				}
			}

			@Override
			public void onFailure(Call<LoadResultBean> call, Throwable t) {
				callback.onFailure(t);
			}
		});
	}
	
	/**
	 * A synchronous GET-style transform of a single reference. The returned TargetContentBean is
	 * the Jackson-decoded body and can be null on a 204 reply.
	 */
	@Override
	public TargetContentBean transform(String id, String reference) throws TechnicalExceptionTransformDefaultException {
		
		Call<TargetContentBean> call = serviceGU.transform(id, reference);

		Response<TargetContentBean> response = null;
		try {
			response = call.execute();
			if (!response.isSuccessful()) {
				TechnicalExceptionTransformDefaultException ex = new TechnicalExceptionTransformDefaultException();
				ErrorBean exceptionData;
				
				Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
				exceptionData = errorConverter.convert(response.errorBody());
				
				ex.setResponseCodeDefault(exceptionData);
				throw ex;
			}
			return response.body();
		} catch (ConnectException e) {
			throw new RuntimeException(e.getMessage(), e );
		} catch (SocketTimeoutException e) {
			throw new RuntimeException("connection took to long, timeout", e );
		} catch (IOException e) {
			throw new RuntimeException("IOException: " + (response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "")+ e.getMessage(), e );
		}
	
	}
	
	/**
	 * The asynchronous counterpart of transform. On a non-2xx reply, the decoded ErrorBean goes to
	 * onTechnicalExceptionTransformDefault.
	 */
	@Override
	public void transformWithCallback(String id, String reference, GUClientI.TransformCallback callback) {
	
		Call<TargetContentBean> call = serviceGU.transform(id, reference);

		call.enqueue(new retrofit2.Callback<TargetContentBean>() {
			
			@Override
			public void onResponse(Call<TargetContentBean> call, Response<TargetContentBean> response) {
				try {
					if (response.isSuccessful()) {
						callback.onSuccess(response.body());
					} else {
						TechnicalExceptionTransformDefaultException ex = new TechnicalExceptionTransformDefaultException();
						ErrorBean exceptionData;
						
						Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
						exceptionData = errorConverter.convert(response.errorBody());
						
						ex.setResponseCodeDefault(exceptionData);
						callback.onTechnicalExceptionTransformDefault(ex);
					}
				} catch (Exception e) {
					callback.onFailure(new IOException((response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "") + e.getMessage(), e));
				}
			}

			@Override
			public void onFailure(Call<TargetContentBean> call, Throwable t) {
				callback.onFailure(t);
			}
		});
	}
	
	/**
	 * Like transform, but it also sends the given FileBean as the request body along with the
	 * reference.
	 */
	@Override
	public TargetContentBean transformWithOldContent(String id, String reference, FileBean request) throws TechnicalExceptionTransformWithOldContentDefaultException {
		
		Call<TargetContentBean> call = serviceGU.transformWithOldContent(id, reference, request);

		Response<TargetContentBean> response = null;
		try {
			response = call.execute();
			if (!response.isSuccessful()) {
				TechnicalExceptionTransformWithOldContentDefaultException ex = new TechnicalExceptionTransformWithOldContentDefaultException();
				ErrorBean exceptionData;
				
				Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
				exceptionData = errorConverter.convert(response.errorBody());
				
				ex.setResponseCodeDefault(exceptionData);
				throw ex;
			}
			return response.body();
		} catch (ConnectException e) {
			throw new RuntimeException(e.getMessage(), e );
		} catch (SocketTimeoutException e) {
			throw new RuntimeException("connection took to long, timeout", e );
		} catch (IOException e) {
			throw new RuntimeException("IOException: " + (response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "")+ e.getMessage(), e );
		}
	
	}
	
	/**
	 * The asynchronous counterpart of transformWithOldContent. It uses the same three-way split
	 * into success, typed error and failure.
	 */
	@Override
	public void transformWithOldContentWithCallback(String id, String reference, FileBean request, GUClientI.TransformWithOldContentCallback callback) {
	
		Call<TargetContentBean> call = serviceGU.transformWithOldContent(id, reference, request);

		call.enqueue(new retrofit2.Callback<TargetContentBean>() {
			
			@Override
			public void onResponse(Call<TargetContentBean> call, Response<TargetContentBean> response) {
				try {
					if (response.isSuccessful()) {
						callback.onSuccess(response.body());
					} else {
						TechnicalExceptionTransformWithOldContentDefaultException ex = new TechnicalExceptionTransformWithOldContentDefaultException();
						ErrorBean exceptionData;
						
						Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
						exceptionData = errorConverter.convert(response.errorBody());
						
						ex.setResponseCodeDefault(exceptionData);
						callback.onTechnicalExceptionTransformWithOldContentDefault(ex);
					}
				} catch (Exception e) {
					callback.onFailure(new IOException((response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "") + e.getMessage(), e));
				}
			}

			@Override
			public void onFailure(Call<TargetContentBean> call, Throwable t) {
				callback.onFailure(t);
			}
		});
	}
	
	/**
	 * Sends a list of references and returns the JSON object that Jackson decodes into a map. Its
	 * keys are whatever the server puts in that object, and nothing here checks that they match
	 * the request.
	 */
	@Override
	public Map<String, TargetContentBean> transformList(String id, List<String> request) throws TechnicalExceptionTransformListDefaultException {
		
		Call<Map<String, TargetContentBean>> call = serviceGU.transformList(id, request);

		Response<Map<String, TargetContentBean>> response = null;
		try {
			response = call.execute();
			if (!response.isSuccessful()) {
				TechnicalExceptionTransformListDefaultException ex = new TechnicalExceptionTransformListDefaultException();
				ErrorBean exceptionData;
				
				Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
				exceptionData = errorConverter.convert(response.errorBody());
				
				ex.setResponseCodeDefault(exceptionData);
				throw ex;
			}
			return response.body();
		} catch (ConnectException e) {
			throw new RuntimeException(e.getMessage(), e );
		} catch (SocketTimeoutException e) {
			throw new RuntimeException("connection took to long, timeout", e );
		} catch (IOException e) {
			throw new RuntimeException("IOException: " + (response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "")+ e.getMessage(), e );
		}
	
	}
	
	/**
	 * The asynchronous form of transformList. The map passed to onSuccess can be null on an empty
	 * 2xx reply.
	 */
	@Override
	public void transformListWithCallback(String id, List<String> request, GUClientI.TransformListCallback callback) {
	
		Call<Map<String, TargetContentBean>> call = serviceGU.transformList(id, request);

		call.enqueue(new retrofit2.Callback<Map<String, TargetContentBean>>() {
			
			@Override
			public void onResponse(Call<Map<String, TargetContentBean>> call, Response<Map<String, TargetContentBean>> response) {
				try {
					if (response.isSuccessful()) {
						callback.onSuccess(response.body());
					} else {
						TechnicalExceptionTransformListDefaultException ex = new TechnicalExceptionTransformListDefaultException();
						ErrorBean exceptionData;
						
						Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
						exceptionData = errorConverter.convert(response.errorBody());
						
						ex.setResponseCodeDefault(exceptionData);
						callback.onTechnicalExceptionTransformListDefault(ex);
					}
				} catch (Exception e) {
					callback.onFailure(new IOException((response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "") + e.getMessage(), e));
				}
			}

			@Override
			public void onFailure(Call<Map<String, TargetContentBean>> call, Throwable t) {
				callback.onFailure(t);
			}
		});
	}
	
	/**
	 * Sends a map of FileBeans, each under a key, and returns the server's map of results decoded
	 * the same way as transformList.
	 */
	@Override
	public Map<String, TargetContentBean> transformListWithOldContent(String id, Map<String, FileBean> request) throws TechnicalExceptionTransformListWithOldContentDefaultException {
		
		Call<Map<String, TargetContentBean>> call = serviceGU.transformListWithOldContent(id, request);

		Response<Map<String, TargetContentBean>> response = null;
		try {
			response = call.execute();
			if (!response.isSuccessful()) {
				TechnicalExceptionTransformListWithOldContentDefaultException ex = new TechnicalExceptionTransformListWithOldContentDefaultException();
				ErrorBean exceptionData;
				
				Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
				exceptionData = errorConverter.convert(response.errorBody());
				
				ex.setResponseCodeDefault(exceptionData);
				throw ex;
			}
			return response.body();
		} catch (ConnectException e) {
			throw new RuntimeException(e.getMessage(), e );
		} catch (SocketTimeoutException e) {
			throw new RuntimeException("connection took to long, timeout", e );
		} catch (IOException e) {
			throw new RuntimeException("IOException: " + (response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "")+ e.getMessage(), e );
		}
	
	}
	
	/**
	 * The asynchronous form of transformListWithOldContent, using the same routing as the other
	 * callback methods.
	 */
	@Override
	public void transformListWithOldContentWithCallback(String id, Map<String, FileBean> request, GUClientI.TransformListWithOldContentCallback callback) {
	
		Call<Map<String, TargetContentBean>> call = serviceGU.transformListWithOldContent(id, request);

		call.enqueue(new retrofit2.Callback<Map<String, TargetContentBean>>() {
			
			@Override
			public void onResponse(Call<Map<String, TargetContentBean>> call, Response<Map<String, TargetContentBean>> response) {
				try {
					if (response.isSuccessful()) {
						callback.onSuccess(response.body());
					} else {
						TechnicalExceptionTransformListWithOldContentDefaultException ex = new TechnicalExceptionTransformListWithOldContentDefaultException();
						ErrorBean exceptionData;
						
						Converter<ResponseBody, ErrorBean> errorConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
						exceptionData = errorConverter.convert(response.errorBody());
						
						ex.setResponseCodeDefault(exceptionData);
						callback.onTechnicalExceptionTransformListWithOldContentDefault(ex);
					}
				} catch (Exception e) {
					callback.onFailure(new IOException((response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "") + e.getMessage(), e));
				}
			}

			@Override
			public void onFailure(Call<Map<String, TargetContentBean>> call, Throwable t) {
				callback.onFailure(t);
			}
		});
	}
	
	/**
	 * Returns only the reply headers. OkHttp's toMultimap lower-cases header names and gathers
	 * repeated headers into one list. There is no typed exception, so a non-2xx status is turned
	 * into an IOException instead.
	 */
	@Override
	public Map<String, List<String>> transformHead(String id, String reference) {
		
		Call<Void> call = serviceGU.transformHead(id, reference);

		Response<Void> response = null;
		try {
			response = call.execute();
			if (!response.isSuccessful()) {
				// This is thrown inside the try and caught by the generic IOException handler. A
				// 404, for example, becomes a RuntimeException with the message "IOException: http
				// status code: 404 Not Found: response was not successfull".
				throw new IOException("response was not successfull");
			}
			return response.headers().toMultimap();
		} catch (ConnectException e) {
			throw new RuntimeException(e.getMessage(), e );
		} catch (SocketTimeoutException e) {
			throw new RuntimeException("connection took to long, timeout", e );
		} catch (IOException e) {
			throw new RuntimeException("IOException: " + (response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "")+ e.getMessage(), e );
		}
	
	}
	
	/**
	 * The asynchronous form of transformHead. Every non-success outcome goes to onFailure, because
	 * there is no typed error callback.
	 */
	@Override
	public void transformHeadWithCallback(String id, String reference, GUClientI.TransformHeadCallback callback) {
	
		Call<Void> call = serviceGU.transformHead(id, reference);

		call.enqueue(new retrofit2.Callback<Void>() {
			
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
				try {
					// The thrown IOException lands in the catch below, so onFailure receives an
					// IOException that wraps this one, with the status prefix added.
					if (!response.isSuccessful()) {
						throw new IOException("response was not successfull");
					}
					callback.onSuccess(response.headers().toMultimap());
				} catch (Exception e) {
					callback.onFailure(new IOException((response != null ? "http status code: " + response.code() + " " + response.message() + ": " : "") + e.getMessage(), e));
				}
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				callback.onFailure(t);
			}
		});
	}
	
	/**
	 * Creates a fresh mapper with default Jackson settings. Under those defaults, a JSON property
	 * unknown to the target bean makes decoding fail. It is called once, during construction,
	 * through getConverterFactories.
	 */
	private ObjectMapper getJacksonObjectMapper() {
		return new ObjectMapper();
	}

	/**
	 * Builds the converter set that the constructor registers with Retrofit. Each factory is added
	 * only if it is not null, and the Jackson factory is always included.
	 */
	private Set<Converter.Factory> getConverterFactories() {
		final Set<Converter.Factory> result = new HashSet<>();

		Converter.Factory primitiveConverterFactory = getPrimitiveConverterFactory();
		// A null factory is skipped here because Retrofit does not accept a null converter
		// factory.
		if (primitiveConverterFactory != null)
			result.add(primitiveConverterFactory);

		result.add(JacksonConverterFactory.create(getJacksonObjectMapper()));

		return result;
	}
	/**
	 * Returns null, so getConverterFactories registers only the Jackson factory.
	 */
	private Converter.Factory getPrimitiveConverterFactory() {
		return null;
	}

	/**
	 * Returns the configuration passed to the constructor, which is never null once construction
	 * has succeeded.
	 */
	public GUClientConfiguration getConfiguration() {
		return configuration;
	}
	


}
