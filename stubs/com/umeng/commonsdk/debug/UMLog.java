// Plain stand-in of the Umeng common SDK's debug log holder (com.umeng.umsdk:common, served by no registry here).
package com.umeng.commonsdk.debug;

/** Only its presence is checked (LoginClient.isSupportUmLogin). */
public class UMLog {
}
