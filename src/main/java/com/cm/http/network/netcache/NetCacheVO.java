/*
 * Holds one cache row; boxed fields stay null when unset, which the query, update and delete code
 * treat as left out of the filter or values.
 */
package com.cm.http.network.netcache;

/**
 * Description: value entity<br>
 */
class NetCacheVO {
    Long id;
    String url;
    String req;
    Long reqTime;
    String resp;
    Long respTime;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb
                .append(id).append(", ")
                .append(url).append(", ")
                .append(reqTime).append(", ")
                .append(req).append(", ")
                .append(respTime).append(", ")
                .append(resp);
        return sb.toString();
    }


}
