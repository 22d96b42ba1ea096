/*
 * Role holder exposing only a name, which has no setter.
 */
package com.pellera.common.model;

/**
 * 用户角色
 */
public class LmtRole {
    private String roleName;

    public String getRoleName() {
        return roleName;
    }
}
