package com.bridador.helper.modules.detail;

/**
 * values() and ordinal() follow declaration order, so inserting a value shifts later ordinals.
 */
public enum DetailState { // 列表中每条数据的状态的枚举
	DEFAULT, // 初始化状态
	DOWNLOADING, // 下载中状态
	INSTALLING, // 安装中状态
	DOWNLOADERROR, // 下载错误状态
	INSTALLED, // 成功下载并安装完毕的状态
	NOINSTALL, // 未安装的状态
	REDOWNLOAD,//重新下载的状态
	UPDATE, // 有更新的状态
	WAIT, // 正在等待队列中的状态
	STOPED, // 停止下载的状态
	INSTALLWAIT // 等待安装的状态

}
