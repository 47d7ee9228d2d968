/*
 * Read-only user identity written into a token as JSON and read back from it. The annotations
 * store the authorities as plain strings and rebuild each one as a SimpleGrantedAuthority, so
 * "ROLE_USER" survives the round trip.
 */
package cn.selvatia.web.security;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * JWT令牌中携带的用户身份
 */
public class JwtUser {

    /**
     * 用户名
     */
    private String username;

    /**
     * 姓名
     */
    private String name;

    /**
     * 令牌绑定的客户端IP，为空时不校验
     */
    private String ip;

    /**
     * 权限，在令牌中以文字保存
     */
    @JsonSerialize(contentUsing = ToStringSerializer.class)
    @JsonDeserialize(contentAs = SimpleGrantedAuthority.class)
    private Collection<? extends GrantedAuthority> authorities;

    /**
     * No-argument constructor so the JSON mapper can create an instance and fill the private
     * fields when it reads a token back.
     */
    private JwtUser() {
    }

    /**
     * The authority collection is stored as passed, not copied. A null ip leaves the token unbound
     * to any address, and null authorities are accepted.
     */
    public JwtUser(String username, String name, String ip, Collection<? extends GrantedAuthority> authorities) {
        this.username = username;
        this.name = name;
        this.ip = ip;
        this.authorities = authorities;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public Collection<? extends GrantedAuthority> getAuthorities() {
        return authorities;
    }
}
