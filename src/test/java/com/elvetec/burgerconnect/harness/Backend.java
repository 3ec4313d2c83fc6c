package com.elvetec.burgerconnect.harness;

import backend.BackendServer;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Starts the backend stand-in (stubs/backend) once per class loader and points the JVM at it: the
 * app keeps its own URLs on reports-backend.example, the proxy settings send them to the stand-in on
 * 127.0.0.1, and the trust store accepts the stand-in's certificate. The app reads the backend's
 * reports list with SAXParserFactory.newInstance(), which on Robolectric is the JDK's parser; it is
 * set up to parse like Android's (see AndroidSAXParserFactory).
 */
public final class Backend {
    public static final File KEYSTORE = new File("target/backend-keystore.p12");

    private static BackendServer server;

    private Backend() {
    }

    /** The running stand-in, started the first time; points the proxy and trust store settings at it. */
    public static synchronized BackendServer start() {
        // Started once per class loader. Later calls only set the JVM properties again.
        if (server == null) {
            try {
                server = BackendServer.start(KEYSTORE);
            } catch (IOException e) {
                throw new IllegalStateException("Backend stand-in did not start (run the build first for "
                        + KEYSTORE + ")", e);
            }
        }
        // Each Robolectric sandbox has its own stand-in; point the JVM at this one.
        String port = String.valueOf(server.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        // Clearing this means no host, localhost included, bypasses the proxy.
        System.setProperty("http.nonProxyHosts", "");
        // JSSE reads these when the default SSLContext is first created. Setting them after a TLS
        // connection was made has no effect.
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // SAXParserFactory.newInstance() checks this system property first, so every parser the
        // app asks for comes from the factory below.
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSAXParserFactory.class.getName());
        return server;
    }

    /**
     * Android's SAXParserFactory makes namespace-aware parsers unless told otherwise, so a handler
     * gets each element's local name (the app's XMLHandler matches on it); the JDK's default makes
     * parsers that hand an empty local name. This factory is the JDK's, namespace-aware.
     */
    public static final class AndroidSAXParserFactory extends SAXParserFactory {
        /**
         * newDefaultInstance ignores the system property. Calling newInstance here would find this
         * class again and recurse.
         */
        private final SAXParserFactory platformFactory = SAXParserFactory.newDefaultInstance();

        public AndroidSAXParserFactory() {
            platformFactory.setNamespaceAware(true);
        }

        @Override
        public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
            return platformFactory.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value)
                throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            // Features are forwarded to the platform factory, so they reach the parsers it makes.
            platformFactory.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name)
                throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            return platformFactory.getFeature(name);
        }
    }
}
