// Stand-in for the Jira host: loads the store, reads the plug-in's descriptor and serves each of its
// servlet modules at /plugins/servlet/<url-pattern>, with the components it asks for by type.
package standin;

import com.atlassian.jira.component.ComponentAccessor;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.servlet.Servlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.keys.HmacKey;
import org.jose4j.lang.JoseException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInHost {
    /** The issuer that the calling app signs its tokens as. */
    public static final String CALLER = "com.veldetia.jira";

    /** Arguments: the data file, else the sample. Settings: jira.port, veldetia.jwt.secret. */
    public static void main(String[] args) throws Exception {
        Reader data = args.length > 0 ? Files.newBufferedReader(Path.of(args[0])) : sampleData();
        Server server = start(Integer.getInteger("jira.port", 2990), JiraStore.load(data));
        String secret = System.getProperty("veldetia.jwt.secret");
        if (secret != null)
            System.out.println("jwt=" + token(CALLER, secret));
        server.join();
    }

    public static Reader sampleData() {
        return new InputStreamReader(StandInHost.class.getResourceAsStream("/sample-data.json"), StandardCharsets.UTF_8);
    }

    public static Server start(int port, JiraStore store) throws Exception {
        ComponentAccessor.initialise(store);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/plugins/servlet");
        NodeList modules = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(StandInHost.class.getResourceAsStream("/atlassian-plugin.xml"))
                .getElementsByTagName("servlet");
        for (int i = 0; i < modules.getLength(); i++) {
            Element module = (Element) modules.item(i);
            Constructor<?> constructor = Class.forName(module.getAttribute("class")).getConstructors()[0];
            // Every constructor parameter gets the one store cast to its type, so a parameter type
            // the store does not implement throws ClassCastException; Jira instead injects a
            // separate component for each.
            Object[] components = Arrays.stream(constructor.getParameterTypes()).map(type -> type.cast(store)).toArray();
            String urlPattern = module.getElementsByTagName("url-pattern").item(0).getTextContent().trim();
            context.addServlet(new ServletHolder((Servlet) constructor.newInstance(components)), urlPattern);
        }
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }

    /** Stand-in for the calling app: a token good for an hour, signed with HS256. */
    public static String token(String issuer, String secret) throws JoseException {
        JwtClaims claims = new JwtClaims();
        claims.setIssuer(issuer);
        claims.setExpirationTimeMinutesInTheFuture(60);
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.HMAC_SHA256);
        jws.setKey(new HmacKey(secret.getBytes(StandardCharsets.UTF_8)));
        return jws.getCompactSerialization();
    }
}
