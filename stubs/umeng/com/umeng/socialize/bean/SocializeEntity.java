// Stand-in for Umeng's social SDK (not served by any registry): the entity a share or follow answer names; carries nothing here.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
