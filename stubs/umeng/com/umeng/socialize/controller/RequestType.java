// Stand-in for Umeng's social SDK (not served by any registry): the kind of service asked for.
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
