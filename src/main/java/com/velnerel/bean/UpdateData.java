/*
 * Serializable holder for a version update: a type, the new version, a path and a message. All are
 * strings with plain getters and setters and no logic.
 */
package com.velnerel.bean;

import java.io.Serializable;

/**
 * 版本更新类
 *
 */
public class UpdateData implements Serializable {
	private String type ;
	private String updateVersion;
	private String path;
	private String updateMessage;

    public String getType() {
        return type;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public String getPath() {
        return path;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

}
