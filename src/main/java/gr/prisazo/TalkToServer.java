/*
 * Posts form-encoded parameters to one fixed URL and turns the JSON object in the reply into a
 * HashMap of key to string value.
 */
package gr.prisazo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TalkToServer {

	private HttpClient client;
	private HttpPost post;
	private String URL;

	public TalkToServer(String URL) {
		this.URL = URL;
		this.client = new DefaultHttpClient();
		// One HttpPost and one connection are kept and reused; each call replaces the entity, so
		// calls take turns.
		this.post = new HttpPost(this.URL);
	}

	/**
	 * Returns an empty map, not null, when the reply has no body or the request or parsing throws;
	 * an error while copying keys leaves the keys read so far.
	 */
	public synchronized HashMap getResponse(List<NameValuePair> parameters) {
		HashMap hm = new HashMap();
		try {
			post.setEntity(new UrlEncodedFormEntity(parameters));
			HttpResponse httpResponse = client.execute(post);
			HttpEntity resEntity = httpResponse.getEntity();
			if (resEntity != null) {
				String response = EntityUtils.toString(resEntity, "UTF-8");
				JSONObject json = new JSONObject(response);
				Iterator<String> itr = json.keys();
				while (itr.hasNext()){
					String key = itr.next();
						// getString converts numbers and booleans to text, so all values come out
						// as Strings.
						hm.put(key, json.getString(key));
				}
			return hm;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hm;
	}
}
