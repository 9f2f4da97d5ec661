// Stand-in for Umeng's social SDK (not served by any registry): per-account result of a follow; carries nothing here.
package com.umeng.socialize.bean;

public class MultiStatus {
}
