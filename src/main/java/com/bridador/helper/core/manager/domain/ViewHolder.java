package com.bridador.helper.core.manager.domain;

/**
 * 下载条目关联的界面对象
 */
public class ViewHolder {
}
