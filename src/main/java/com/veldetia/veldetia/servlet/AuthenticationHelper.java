/*
 * Validates the JSON Web Tokens that the servlets receive. One shared instance builds a jose4j
 * consumer once, and CheckMessage runs each token through that consumer. Any rejection becomes
 * false. Every servlet calls getInstance().CheckMessage before it does any other work.
 */
package com.veldetia.veldetia.servlet;

import java.nio.charset.StandardCharsets;

import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.keys.AesKey;

public class AuthenticationHelper {
    /**
     * The key comes from the veldetia.jwt.secret system property. It is read once when the class
     * loads, and a fixed default is used when the property is absent.
     */
    private static final String SECRET_KEY = System.getProperty("veldetia.jwt.secret", "SECRET_KEY_PLACEHOLDER");
    private static final String APP_KEY = "com.veldetia.jira";
    private JwtConsumer jwtConsumer;
    private static AuthenticationHelper instance;
    public static AuthenticationHelper getInstance(){
        // Creates the instance on the first call and returns the same one on later calls.
        return instance == null ? instance = new AuthenticationHelper() : instance;
    }
    private AuthenticationHelper(){
        // A token must carry an expiry no more than 300 minutes ahead, name the app key as issuer
        // and pass verification with the key. Clock drift of up to 30 seconds is tolerated.
        this.jwtConsumer = new JwtConsumerBuilder()
                .setRequireExpirationTime()
                .setMaxFutureValidityInMinutes(300)
                .setAllowedClockSkewInSeconds(30)
                .setExpectedIssuer(APP_KEY)
                .setVerificationKey(new AesKey(SECRET_KEY.getBytes(StandardCharsets.UTF_8)))
                .setJweAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.PERMIT, "A128CBC-HS256"))
                .build();
    }

    /**
     * Returns false for a null token or for any InvalidJwtException. Other runtime exceptions from
     * process propagate to the caller.
     */
    public boolean CheckMessage(String jwt){
        try{
            if(jwt == null){
                return false;
            }
            this.jwtConsumer.process(jwt);
            return true;
        } catch (InvalidJwtException ex){
            return false;
        }
    }

}
