/*
 * Upgrade description: an id and a name, a version name and code, a download URL, a description
 * text, a mode number and a server address.
 */
package com.selnolix.tvmall.domain.kkserver.model.upgrade;

public class UpgradeInfo {

    public int upgrade_id;
    public String upgrade_name;
    public String version_name;
    public int version_code;
    public String download_url;
    public String description;
    public int upgrade_mode;
    public String server_addr;

}
