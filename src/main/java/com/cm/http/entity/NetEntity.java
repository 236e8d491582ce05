/*
 * Shared base for response entities, holding result code, message and paging counters, with
 * helpers to start paging, test for more pages and copy results.
 */
package com.cm.http.entity;

public class NetEntity extends Entity {

    public Integer _id;

    public String id;

    public int code;

    public String resultMsg;

    public Integer totalSize;

    public Integer totleSize;

    public Integer pageSize;

    public Integer curPage;

    public void initPageParam() {

        this.pageSize = 20;
        this.curPage = 1;

    }

    public boolean hasNextPage() {
        // Any null counter gives false; e.g. totalSize 45, pageSize 20: page 2 covers 40, so true;
        // page 3 covers 60, so false.
        return totalSize != null && curPage != null && pageSize != null && totalSize > curPage * pageSize;
    }

    public void copyCommonAttr(NetEntity entity) {
        this.code = entity.code;
        this.resultMsg = entity.resultMsg;
        this.totalSize = entity.totalSize;
    }
}
