// Stand-in for MoPub's native-ad RequestParameters: carries nothing; its Builder only builds.
package com.mopub.nativeads;

public class RequestParameters {

    private RequestParameters() {
    }

    public static class Builder {

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
