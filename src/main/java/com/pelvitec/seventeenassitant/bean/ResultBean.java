/*
 * Generic response envelope: the payload in data, plus status and msg.
 */
package com.pelvitec.seventeenassitant.bean;

public class ResultBean<T> {
    public T data;
    public int status;
    public String msg;
}
