import com.vd.gu.client.GUClientI;
import com.vd.gu.client.impl.GUClient;
import com.vd.gu.client.impl.GUClientConfiguration;
import com.vd.gu.definition.basic.FileBean;
import com.vd.gu.definition.basic.OptionBean;
import com.vd.gu.definition.basic.TargetContentBean;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Example caller of the library: creates a generation with an option, loads two files, transforms
 * them as a list, prints each reference with its content and deletes the generation. Takes the
 * service's base URL as its argument (default http://localhost:8080/).
 */
public class GUClientExample {

	public static void main(String[] args) throws Exception {
		// With no argument the service is expected on port 8080 of this machine.
		URL url = new URL(args.length > 0 ? args[0] : "http://localhost:8080/");
		GUClientI client = new GUClient(new GUClientConfiguration(url, 5000, 10000, 10000));

		OptionBean option = new OptionBean();
		option.setName("name");
		option.setValue("World");
		String location = client.createGenerator("example", "1.0", Collections.singletonList(option)).getLocation();
		// The id is the text after the last '/', e.g. "/v1/generation/7" gives "7". With no '/',
		// the whole Location is used.
		String id = location.substring(location.lastIndexOf('/') + 1);

		// Both files go in one call. The references returned are the ones that transformList then
		// asks for.
		List<String> references = client.loadGenerator(id, Arrays.asList(file("Hello.java", "class Hello${name} {}"), file("hello.txt", "Hello, ${name}!"))).getReferences();
		for (Map.Entry<String, TargetContentBean> entry : client.transformList(id, references).entrySet()) {
			System.out.println(entry.getKey() + ": " + entry.getValue().getContent());
		}
		// Reached only if every call above succeeded.
		client.deleteGenerator(id);
	}

	private static FileBean file(String name, String content) {
		FileBean file = new FileBean();
		file.setName(name);
		file.setContent(content);
		return file;
	}

}
