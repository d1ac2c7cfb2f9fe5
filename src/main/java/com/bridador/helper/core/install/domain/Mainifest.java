package com.bridador.helper.core.install.domain;

/**
 * 安装包的清单信息
 */
public class Mainifest {
}
