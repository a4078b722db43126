package com.ralvivan.support.newonu.beans;

/**
 * <p>光模块封装类型</p>
 */
public enum SfpType {SFF, SFP, Other}
