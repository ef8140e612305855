package com.eltarex.youle.bean;

/**
 * Wrapper of a feed request.
 */
public class Criteria {

    private DataListCriteria data;

    public void setData(DataListCriteria data) { this.data = data; }
}
