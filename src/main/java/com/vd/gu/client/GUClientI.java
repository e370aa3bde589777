/*
 * Declares the client contract for a remote generator service: creating a generator from an id,
 * version and options, loading files into a generation, turning references into target content one
 * at a time or in bulk, optionally alongside earlier content, deleting, and a head request per
 * reference. Each operation has a blocking form that returns the result or throws its own
 * technical exception, and a WithCallback form that hands the same outcomes to a nested callback
 * interface instead of returning or throwing.
 */
package com.vd.gu.client;

import com.vd.gu.TechnicalExceptionCreateGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionDeleteGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionLoadGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionTransformDefaultException;
import com.vd.gu.TechnicalExceptionTransformListDefaultException;
import com.vd.gu.TechnicalExceptionTransformListWithOldContentDefaultException;
import com.vd.gu.TechnicalExceptionTransformWithOldContentDefaultException;
import com.vd.gu.definition.basic.FileBean;
import com.vd.gu.definition.basic.LoadResultBean;
import com.vd.gu.definition.basic.OptionBean;
import com.vd.gu.definition.basic.TargetContentBean;

import java.util.List;
import java.util.Map;

public interface GUClientI {

	ResultForCreateGenerator createGenerator(String generatorId, String generatorVersion, List<OptionBean> options) throws TechnicalExceptionCreateGeneratorDefaultException;

	void createGeneratorWithCallback(String generatorId, String generatorVersion, List<OptionBean> options, CreateGeneratorCallback callback);

	/**
	 * Mirrors the three outcomes of createGenerator: a result, its declared technical exception,
	 * or any other Throwable through onFailure; the callback interfaces below repeat this shape
	 * for their own operations.
	 */
	interface CreateGeneratorCallback {

		void onSuccess(ResultForCreateGenerator result);

		void onTechnicalExceptionCreateGeneratorDefault(TechnicalExceptionCreateGeneratorDefaultException exceptionBean);

		void onFailure(Throwable error);

	}

	void deleteGenerator(String id) throws TechnicalExceptionDeleteGeneratorDefaultException;

	void deleteGeneratorWithCallback(String id, DeleteGeneratorCallback callback);

	interface DeleteGeneratorCallback {

		/**
		 * Takes no argument because deleteGenerator returns void, so success carries no data.
		 */
		void onSuccess();

		void onTechnicalExceptionDeleteGeneratorDefault(TechnicalExceptionDeleteGeneratorDefaultException exceptionBean);

		void onFailure(Throwable error);

	}

	LoadResultBean loadGenerator(String id, List<FileBean> files) throws TechnicalExceptionLoadGeneratorDefaultException;

	void loadGeneratorWithCallback(String id, List<FileBean> files, LoadGeneratorCallback callback);

	interface LoadGeneratorCallback {

		void onSuccess(LoadResultBean result);

		void onTechnicalExceptionLoadGeneratorDefault(TechnicalExceptionLoadGeneratorDefaultException exceptionBean);

		void onFailure(Throwable error);

	}

	TargetContentBean transform(String id, String reference) throws TechnicalExceptionTransformDefaultException;

	void transformWithCallback(String id, String reference, TransformCallback callback);

	interface TransformCallback {

		void onSuccess(TargetContentBean result);

		void onTechnicalExceptionTransformDefault(TechnicalExceptionTransformDefaultException exceptionBean);

		void onFailure(Throwable error);

	}

	/**
	 * Same as transform, but a FileBean of earlier content is sent along with the reference.
	 */
	TargetContentBean transformWithOldContent(String id, String reference, FileBean oldContentFile) throws TechnicalExceptionTransformWithOldContentDefaultException;

	void transformWithOldContentWithCallback(String id, String reference, FileBean oldContentFile, TransformWithOldContentCallback callback);

	interface TransformWithOldContentCallback {

		void onSuccess(TargetContentBean result);

		void onTechnicalExceptionTransformWithOldContentDefault(TechnicalExceptionTransformWithOldContentDefaultException exceptionBean);

		void onFailure(Throwable error);

	}

	/**
	 * Bulk form of transform: takes a list of references and returns the results as one
	 * String-keyed map.
	 */
	Map<String, TargetContentBean> transformList(String id, List<String> references) throws TechnicalExceptionTransformListDefaultException;

	void transformListWithCallback(String id, List<String> references, TransformListCallback callback);

	interface TransformListCallback {

		void onSuccess(Map<String, TargetContentBean> result);

		void onTechnicalExceptionTransformListDefault(TechnicalExceptionTransformListDefaultException exceptionBean);

		void onFailure(Throwable error);

	}

	/**
	 * Takes no separate reference list; apart from the id, the map of old content files is the
	 * only input.
	 */
	Map<String, TargetContentBean> transformListWithOldContent(String id, Map<String, FileBean> oldContentFiles) throws TechnicalExceptionTransformListWithOldContentDefaultException;

	void transformListWithOldContentWithCallback(String id, Map<String, FileBean> oldContentFiles, TransformListWithOldContentCallback callback);

	interface TransformListWithOldContentCallback {

		void onSuccess(Map<String, TargetContentBean> result);

		void onTechnicalExceptionTransformListWithOldContentDefault(TechnicalExceptionTransformListWithOldContentDefaultException exceptionBean);

		void onFailure(Throwable error);

	}

	/**
	 * Unlike the other operations it declares no checked exception, and its callback has no
	 * technical-exception hook, so every error reaches the caller as an unchecked error or through
	 * onFailure.
	 */
	Map<String, List<String>> transformHead(String id, String reference);

	void transformHeadWithCallback(String id, String reference, TransformHeadCallback callback);

	interface TransformHeadCallback {

		void onSuccess(Map<String, List<String>> result);

		void onFailure(Throwable error);

	}

}
