package fabric;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.konylabs.middleware.common.DataPostProcessor;
import com.konylabs.middleware.common.DataPostProcessor2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Kony Fabric: plays its part for one post-processor. It makes the request and the backend's result,
 * calls the post-processor's execute, and prints the custom metrics it left on the request.
 * Usage: PostProcessorRunner <post-processor class> <request.json> <result.json>
 * request.json is {"params": {...}, "headers": {...}}; result.json is the backend's response, where a string, number
 * or boolean is a Param, an object a Record with that id, and an array of objects a Dataset with that id.
 */
public class PostProcessorRunner {

	public static void main(String[] args) throws Exception {
		DataControllerRequest request = run(args[0], read(args[1]), read(args[2]));
		System.out.println("customMetrics: " + new Gson().toJson(request.getAttribute("customMetrics")));
	}

	/**
	 * Runs the post-processor of that class on the request and result, and returns the request.
	 */
	public static DataControllerRequest run(String className, JsonObject requestJson, JsonObject resultJson)
			throws Exception {
		DataControllerRequest request = new DataControllerRequest(toMap(requestJson.getAsJsonObject("params")),
				toMap(requestJson.getAsJsonObject("headers")));
		Object postProcessor = Class.forName(className).getDeclaredConstructor().newInstance();
		if (postProcessor instanceof DataPostProcessor2)
			((DataPostProcessor2) postProcessor).execute(toResult(resultJson), request, new DataControllerResponse());
		else
			((DataPostProcessor) postProcessor).execute(toResult(resultJson), request);
		return request;
	}

	private static JsonObject read(String path) throws Exception {
		return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	private static Map<String, String> toMap(JsonObject json) {
		Map<String, String> map = new HashMap<String, String>();
		if (null != json) {
			for (Map.Entry<String, JsonElement> entry : json.entrySet())
				map.put(entry.getKey(), entry.getValue().getAsString());
		}
		return map;
	}

	private static Result toResult(JsonObject json) {
		Result result = new Result();
		addParams(result, json);
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			if (entry.getValue().isJsonObject())
				result.addRecord(toRecord(entry.getKey(), entry.getValue().getAsJsonObject()));
			if (entry.getValue().isJsonArray()) {
				Dataset dataset = new Dataset(entry.getKey());
				for (JsonElement element : entry.getValue().getAsJsonArray())
					dataset.addRecord(toRecord(null, element.getAsJsonObject()));
				result.addDataset(dataset);
			}
		}
		return result;
	}

	private static Record toRecord(String id, JsonObject json) {
		Record record = new Record(id);
		addParams(record, json);
		return record;
	}

	private static void addParams(Record record, JsonObject json) {
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			if (entry.getValue().isJsonPrimitive())
				record.addParam(new Param(entry.getKey(), entry.getValue().getAsString()));
		}
	}
}
