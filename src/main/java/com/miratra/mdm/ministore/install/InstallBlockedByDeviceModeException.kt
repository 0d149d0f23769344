package com.miratra.mdm.ministore.install

/**
 * 静默更新被**设备模式**拒绝。
 *
 * 这是机器的状态，**不是**安装器坏了。专门做一个类型，而不是只靠消息判断，
 * 是为了让调用方能把它和普通的安装失败区分开。
 */
class InstallBlockedByDeviceModeException(message: String, cause: Throwable) :
    IllegalStateException(message, cause)
