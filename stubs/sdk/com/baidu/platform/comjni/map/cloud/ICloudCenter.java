// Stand-in for the Baidu map SDK (cloud search): the cloud search client interface, implemented by the app's own class a.
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;

public interface ICloudCenter {
    void a(CloudListener listener);

    boolean a(String searchRequest);

    boolean b(String detailSearchRequest);

    boolean c(String rgcRequest);
}
