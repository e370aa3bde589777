/*
 * Retrofit declarations mapping each client operation to an HTTP call under v1/. createGenerator
 * posts to the generator path; every other call addresses a generation by id. Calls whose response
 * is decoded from JSON ask for application/json; createGenerator and deleteGenerator return the
 * raw ResponseBody instead.
 */
package com.vd.gu.client.impl;

import com.vd.gu.definition.basic.FileBean;
import com.vd.gu.definition.basic.LoadResultBean;
import com.vd.gu.definition.basic.OptionBean;
import com.vd.gu.definition.basic.TargetContentBean;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface GURetrofitI {

	@POST("v1/generator/{generatorId}/{generatorVersion}")
	Call<ResponseBody> createGenerator(
		@Path("generatorId") String generatorId,
		@Path("generatorVersion") String generatorVersion,
		@Body List<OptionBean> options
	);

	@DELETE("v1/generation/{id}")
	Call<ResponseBody> deleteGenerator(
		@Path("id") String id
	);

	/**
	 * Same path as deleteGenerator but POST, with the files as the body and a LoadResultBean
	 * decoded from the reply.
	 */
	@POST("v1/generation/{id}")
	@Headers("Accept: application/json")
	Call<LoadResultBean> loadGenerator(
		@Path("id") String id,
		@Body List<FileBean> files
	);

	@GET("v1/generation/{id}/content/{reference}")
	@Headers("Accept: application/json")
	Call<TargetContentBean> transform(
		@Path("id") String id,
		@Path("reference") String reference
	);

	/**
	 * Shares the path of transform; PUT adds the old content file as the body.
	 */
	@PUT("v1/generation/{id}/content/{reference}")
	@Headers("Accept: application/json")
	Call<TargetContentBean> transformWithOldContent(
		@Path("id") String id,
		@Path("reference") String reference,
		@Body FileBean file
	);

	/**
	 * The path ends in content/ with no reference; the references travel in the body instead.
	 */
	@POST("v1/generation/{id}/content/")
	@Headers("Accept: application/json")
	Call<Map<String, TargetContentBean>> transformList(
		@Path("id") String id,
		@Body List<String> references
	);

	@PUT("v1/generation/{id}/content/")
	@Headers("Accept: application/json")
	Call<Map<String, TargetContentBean>> transformListWithOldContent(
		@Path("id") String id,
		@Body Map<String, FileBean> contents
	);

	/**
	 * A HEAD response has no body, hence Call<Void>; only the status and headers come back.
	 */
	@HEAD("v1/generation/{id}/content/{reference}")
	@Headers("Accept: application/json")
	Call<Void> transformHead(
		@Path("id") String id,
		@Path("reference") String reference
	);

}
