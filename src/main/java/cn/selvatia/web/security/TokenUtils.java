/*
 * Issues and checks HS256-signed JWTs that carry a single named claim holding a JSON-encoded
 * value, used for user identities and for verification codes. Code tokens also AES-encrypt the
 * JSON and Base64-encode the result, so the code text is not readable in the token. Configuration
 * arrives through instance setters but is stored in static fields, so the static methods depend on
 * Spring having injected the key and expiry first. The same 16-character key serves as both the
 * HMAC signing key and the AES key.
 */
package cn.selvatia.web.security;

import cn.selvatia.core.util.JsonUtils;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Jwt Token相关工具
 * 生成解析JWT Token，用于系统之间的身份识别
 * <p>
 * 1、生成AES加密Key，长度16位，用于加解密验证码
 * 2、生产用户JWT Token
 * 3、生产验证码JWT Token
 * 4、解析用户
 * 5、解析验证码
 * </p>
 */
@Component
public class TokenUtils {

    /**
     * AES算法密钥长度
     */
    private static final int AES_LENGTH = 16;

    /**
     * 密钥串
     */
    private static String key;


    /**
     * 登录有效期（分钟），默认20分钟后过期
     */
    private static int expireMinutes;

    /**
     * <p>
     * --
     * #JWT Key配置
     * selvatia.web.security.jwt.key = CHANGE_ME
     * #JWT登录有效期（分钟）默认20分钟
     * selvatia.web.security.jwt.expireMinutes = 20
     * </p>
     *
     * <p>
     * 注入JWT配置
     * 设置AES算法密钥
     * </p>
     *
     * @param value 密钥（长度不足16位循环填充，超过16位保留前16位）
     */
    @Value(value = "${selvatia.web.security.jwt.key}")
    public void setKey(String value) {
        /**
         * 填充密钥串成16位
         */
        StringBuffer stringBuffer = new StringBuffer();
        // Repeats the configured value while a whole copy still fits below 16 characters. For abc
        // this stops at abcabcabcabcabc, 15 characters.
        while (stringBuffer.length() + value.length() < AES_LENGTH) {
            stringBuffer.append(value);
        }
        // Tops up with the value's leading characters to exactly 16, so abc becomes
        // abcabcabcabcabca. A value of 16 or more characters skips the loop and is cut to its
        // first 16.
        stringBuffer.append(Arrays.copyOf(value.toCharArray(), AES_LENGTH - stringBuffer.length()));
        key = stringBuffer.toString();
    }

    /**
     * <p>
     * --
     * #JWT登录有效期（分钟）默认20分钟
     * selvatia.web.security.jwt.expireMinutes = 20
     * </p>
     *
     * <p>
     * 注入JWT配置
     * </p>
     *
     * @param value 登录有效期（分钟），默认20分钟后过期
     */
    @Value(value = "${selvatia.web.security.jwt.expireMinutes:20}")
    public void setExpireMinutes(int value) {
        // Stored in a static field so that static callers, such as the filter and the Feign
        // interceptor, see the configured value.
        TokenUtils.expireMinutes = value;
    }

    /**
     * 获取Token有效期分钟数
     *
     * @return Token有效期分钟数
     */
    public static int getExpireMinutes() {
        return expireMinutes;
    }

    /**
     * 利用JWT生成用户Token
     *
     * @param user 用户
     * @return JWT用户Token字符串
     */
    public static String createUserToken(JwtUser user) {
        // User tokens hold the JwtUser as JSON in the user claim, signed but not encrypted.
        return create("user", user, false);
    }

    /**
     * 利用JWT生成验证码Token
     * 需要将验证码Token发到客户端来回传回来
     *
     * @param code 验证码文字内容
     * @return 验证码JWTToken字符串
     */
    public static String createCodeToken(String code) {
        // Code tokens put the encrypted, Base64-encoded JSON of the code text in the code claim.
        return create("code", code, true);
    }

    /**
     * 利用JWT技术解析用户身份
     *
     * @param jwt JWT字符串
     * @return user 用户
     */
    public static JwtUser verifyUserToken(String jwt) {
        return verify(jwt, "user", JwtUser.class, false);
    }

    /**
     * 利用JWT技术解析验证码内容
     *
     * @param jwt JWT字符串
     * @return text 验证码内容
     */
    public static String verifyCodeToken(String jwt) {
        return verify(jwt, "code", String.class, true);
    }

    /**
     * 加密解密实现
     *
     * @param cryptoMode Cipher.ENCRYPT_MODE = 1, Cipher.DECRYPT_MODE = 2
     * @param data       需要加密解密的内容
     */
    private static ByteBuffer crypt(int cryptoMode, byte[] data) {
        // Capacity is twice the larger of the data length and 16 bytes, e.g. 20 bytes of JSON
        // gives a 40-byte buffer.
        ByteBuffer jsonValue = ByteBuffer.allocate((data.length > AES_LENGTH ? data.length : AES_LENGTH) * 2);
        SecretKeySpec aesKey = new SecretKeySpec(key.getBytes(), "AES");
        try {
            // Uses AES with the provider's default mode and padding, keyed by the bytes of the
            // 16-character key string.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(cryptoMode, aesKey);
            // Feeds the data in 16-byte slices, with the last slice taking whatever remains, and
            // appends each output chunk to the buffer.
            for (int i = 0; i < data.length; i = i + AES_LENGTH) jsonValue.
                    put(cipher.update(data, i, data.length - i < AES_LENGTH ? data.length - i : AES_LENGTH));
            if (cryptoMode == Cipher.ENCRYPT_MODE) {
                // In encrypt mode, doFinal emits the last block, which includes the padding.
                jsonValue.put(cipher.doFinal());
            }
        } catch (Exception e) {
            // Any cipher or buffer failure is rethrown unchecked, so callers see a
            // RuntimeException rather than a checked crypto exception.
            throw new RuntimeException("加解密JWT内容错误", e);
        }
        return jsonValue;
    }

    /**
     * 利用JWT生成Token
     *
     * @param name   toke中数据标识
     * @param obj    需要加密的内容
     * @param aesKey 是否使用AES密钥
     * @return JWT Token字符串
     */
    public static String create(String name, Object obj, boolean aesKey) {
        /**
         * 利用AES对称加密算法将对象内容加密
         */
        String jsonValue = JsonUtils.encode(obj);
        if (aesKey) {
            byte[] data = jsonValue.getBytes();
            ByteBuffer encJsonValue = crypt(Cipher.ENCRYPT_MODE, data);
            // array() returns the buffer's whole backing array at full capacity, and that array is
            // what gets Base64-encoded into the claim.
            jsonValue = Base64.getEncoder().encodeToString(encJsonValue.array());
        }
        Calendar expireDate = Calendar.getInstance();
        // Expiry is measured from now using the same minute setting that JwtFilter uses for its
        // -Expire header.
        expireDate.add(Calendar.MINUTE, expireMinutes);
        // The issued-at and expiry times are signed together with the claim, so changing any of
        // them makes verification fail.
        return Jwts.builder().claim(name, jsonValue).setExpiration(expireDate.getTime()).setIssuedAt(new Date())
                .signWith(SignatureAlgorithm.HS256, key.getBytes()).compact();
    }

    /**
     * 利用JWT技术解析内容
     *
     * @param jwt    JWT字符串
     * @param name   toke中数据标识
     * @param aClass 需要解析的类型
     * @param aesKey 是否使用AES密钥
     * @return 需要解析的类型对象
     */
    public static <T> T verify(String jwt, String name, Class<T> aClass, boolean aesKey) {
        Claims claims = null;
        /**
         * 多个令牌以逗号分隔时只取第一个
         */
        if (jwt.contains(",")) {
            // A value holding several comma-separated tokens, e.g. a,b, is reduced to a.
            jwt = jwt.substring(0, jwt.indexOf(','));
        }
        try {
            // Parsing checks both the HS256 signature and the expiry, using the static key.
            claims = Jwts.parser().setSigningKey(key.getBytes()).parseClaimsJws(jwt).getBody();
        } catch (ExpiredJwtException ex) {
            // Expired and badly signed tokens become a 401 HttpClientErrorException, the type
            // JwtFilter catches and forwards to its error handler. Other parsing exceptions
            // propagate unchanged.
            HttpClientErrorException clientException =
                    new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "会话已过期");
            clientException.initCause(ex);
            throw clientException;
        } catch (SignatureException ex) {
            HttpClientErrorException clientException =
                    new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "JWT验签失败");
            clientException.initCause(ex);
            throw clientException;
        }
        String jsonValue = claims.get(name, String.class);
        if (aesKey) {
            // Reverses create: Base64-decodes, AES-decrypts, then reads the bytes as a string
            // before JSON decoding.
            byte[] data = Base64.getDecoder().decode(jsonValue);
            ByteBuffer decJsonValue = crypt(Cipher.DECRYPT_MODE, data);
            jsonValue = new String(decJsonValue.array());
        }
        return JsonUtils.decode(jsonValue, aClass);
    }
}
