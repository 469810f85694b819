// Stand-in for the Baidu map SDK (cloud search): the answer to a cloud (nearby/local/bound) search; only its status is kept.
package com.baidu.mapapi.cloud;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSearchResult {
    public int status;

    public void parseFromJSON(JSONObject json) throws JSONException {
        status = json.getInt("status");
    }
}
