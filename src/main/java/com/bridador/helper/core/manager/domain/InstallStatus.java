/*
 * Six install-phase states, plain constants with no fields or behaviour.
 */
package com.bridador.helper.core.manager.domain;

/**
 * 安装状态
 */
public enum InstallStatus {
	NULL, WAIT, VERIFYING, UNPACKING, INSTALLINGAPK, ERROR
}
