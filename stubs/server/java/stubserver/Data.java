/*
 * Part of the stub server (see StubServer): reads its data files from stubs/server/data (or the
 * folder named by the system property stub.data) and keeps the state that requests change.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class Data {

	private static final Path DIR = Paths.get(System.getProperty("stub.data", "stubs/server/data"));

	/** The parsed content of a data file, read anew on every call so that each answer is computed from it. */
	public static JsonElement load(String name) {
		try {
			return JsonParser.parseString(new String(Files.readAllBytes(DIR.resolve(name)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("stub data " + name, e);
		}
	}

	/** The adverts of every resource id, by id: the union of all resources*.json files. */
	public static JsonObject resources() {
		JsonObject all = new JsonObject();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(DIR, "resources*.json")) {
			for (Path file : files) {
				for (java.util.Map.Entry<String, JsonElement> e : load(file.getFileName().toString()).getAsJsonObject().entrySet()) {
					all.add(e.getKey(), e.getValue());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub data resources", e);
		}
		return all;
	}
}
