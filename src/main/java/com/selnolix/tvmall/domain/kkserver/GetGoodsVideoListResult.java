package com.selnolix.tvmall.domain.kkserver;

import java.util.ArrayList;
import java.util.List;

/**
 * data starts as an empty list, so getData() is non-null until setData(null) is called; ret has no
 * default and stays null until set.
 */
public class GetGoodsVideoListResult {

    private Return ret;
    private List<GoodsDatum> data = new ArrayList<>();
    private String ServerAddr;

    /**
     * @return The ret
     */
    public Return getRet() {
        return ret;
    }

    /**
     * @param ret The ret
     */
    public void setRet(Return ret) {
        this.ret = ret;
    }

    /**
     * @return The data
     */
    public List<GoodsDatum> getData() {
        return data;
    }

    /**
     * @param data The data
     */
    public void setData(List<GoodsDatum> data) {
        this.data = data;
    }

    /**
     * @return The ServerAddr
     */
    public String getServerAddr() {
        return ServerAddr;
    }

    /**
     * @param ServerAddr The ServerAddr
     */
    public void setServerAddr(String ServerAddr) {
        this.ServerAddr = ServerAddr;
    }

}
