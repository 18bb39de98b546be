package com.ibm.security.verifysdk;

import android.util.Log;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import retrofit2.Retrofit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkHandler
{
    private static final String logTag = "com.ibm.security.verifysdk." + NetworkHandler.class.getSimpleName() + "(v2.0.6)";

    private CertificatePinner certificatePinner = new CertificatePinner.Builder().build();
    private CloudAPI cloudApi;
    private int connectionTimeOut = 30;
    private HostnameVerifier hostnameVerifier;
    private HttpLoggingInterceptor loggingInterceptor = null;
    private OnPremiseAPI onPremiseApi;
    private OnPremiseAPI onPremiseApiCustomSsl;
    private int readTimeOut = 30;
    private Retrofit retrofit;
    private TrustManager trustManager;
    private SSLContext sslContext;
    private boolean followSslRedirects = false;
    private boolean followRedirects = false;

    private NetworkHandler()
    {
        this.sslContext = getSslContextTrustAll();
        this.hostnameVerifier = getHostnameVerifierAcceptAll();
        this.trustManager = getTrustManager();

        rebuildClients();
        rebuildOnPremiseClient();
    }

    /**
     * Rebuilds the OkHttpClient and the API instances with the default SSL setting
     */
    private void rebuildClients()
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor((this.loggingInterceptor != null) ? this.loggingInterceptor : new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .connectTimeout(this.connectionTimeOut, TimeUnit.SECONDS)
                .readTimeout(this.readTimeOut, TimeUnit.SECONDS)
                .certificatePinner(this.certificatePinner)
                .followRedirects(this.followRedirects)
                .followSslRedirects(this.followSslRedirects);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl ("http://localhost/");
        retrofitBuilder.client (builder.build());
        retrofitBuilder.addCallAdapterFactory (retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
        retrofitBuilder.addConverterFactory (retrofit2.converter.gson.GsonConverterFactory.create());

        this.retrofit = retrofitBuilder.build();

        this.cloudApi = this.retrofit.create(CloudAPI.class);
        this.onPremiseApi = this.retrofit.create(OnPremiseAPI.class);
    }

    /**
     * Rebuilds the on-premise API instance that uses the configured SSL parameters
     */
    private void rebuildOnPremiseClient()
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor((this.loggingInterceptor != null) ? this.loggingInterceptor : new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .connectTimeout(this.connectionTimeOut, TimeUnit.SECONDS)
                .readTimeout(this.readTimeOut, TimeUnit.SECONDS)
                .certificatePinner(this.certificatePinner)
                .followRedirects(this.followRedirects)
                .followSslRedirects(this.followSslRedirects);

        if (sslContext != null && trustManager != null) {
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManager);
        }

        if (hostnameVerifier != null) {
            builder.hostnameVerifier(hostnameVerifier);
        }

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl ("http://localhost/");
        retrofitBuilder.client (builder.build());
        retrofitBuilder.addCallAdapterFactory (retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
        retrofitBuilder.addConverterFactory (retrofit2.converter.gson.GsonConverterFactory.create());

        this.retrofit = retrofitBuilder.build();

        this.onPremiseApiCustomSsl = this.retrofit.create(OnPremiseAPI.class);
    }

    /**
     * Shared instance of this NetworkHandler
     * @return shared instance of this NetworkHandler
     */
    public static NetworkHandler sharedInstance()
    {
        return SharedInstanceHolder.instance;
    }

    private static final class SharedInstanceHolder
    {
        // Safe lazy initialization of the shared instance
        static final NetworkHandler instance = new NetworkHandler();
    }

    /**
     * The current pinner being used
     * @return The current pinner being used
     */
    public final CertificatePinner getCertificatePinner()
    {
        return this.certificatePinner;
    }

    /**
     * The network connection timeout in seconds
     * @return The network connection timeout in seconds
     */
    public final int getConnectionTimeOut()
    {
        return this.connectionTimeOut;
    }

    // Accepts every hostname
    private static boolean acceptAllHostnames(String hostname, SSLSession session)
    {
        return true;
    }

    /**
     * Hostname verifier that accepts all hostnames
     * @return A hostname verifier that accepts all hostnames
     */
    public final HostnameVerifier getHostnameVerifierAcceptAll()
    {
        return (hostname, session) -> acceptAllHostnames(hostname, session);
    }

    /**
     * Instance of the cloud API
     * @return The instance of the cloud API
     */
    final CloudAPI getCloudAPI()
    {
        return this.cloudApi;
    }

    /**
     * Instance of the on-premise API
     * @return The instance of the on-premise API
     */
    final OnPremiseAPI getOnPremiseAPI()
    {
        return this.onPremiseApi;
    }

    /**
     * Instance of the on-premise API depending on the status of the SSL trust-all flag
     * @param ignoreTrust The status of the SSL trust-all flag
     * @return An instance of the on-premise API either with the configured on-premise SSL parameters or default SSL setting
     */
    final OnPremiseAPI  getOnPremiseAPI(boolean ignoreTrust)
    {
        if(ignoreTrust) {
            return this.onPremiseApiCustomSsl;
        } else {
            return getOnPremiseAPI();
        }
    }

    /**
     * The network read timeout in seconds
     * @return The network read timeout in seconds
     */
    public final int getReadTimeOut()
    {
        return this.readTimeOut;
    }

    /**
     * Returns the SSL Context with a trust all flag
     * @return The SSL Context with a trust all flag
     */
    public final SSLContext getSslContextTrustAll()
    {
        try
        {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[] { this.getTrustManager() }, null);

            return sslContext;
        }
        catch (KeyManagementException | NoSuchAlgorithmException e)
        {
            Log.e(logTag, e.toString());
        }

        return null;
    }

    /**
     * Returns the trust manager which trusts all
     * @return The trust manager which trusts all
     */
    public final TrustManager getTrustManager()
    {
        return trustAllManager;
    }

    private final TrustManager trustAllManager = new X509TrustManager()
    {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {}

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {}

        @Override
        public X509Certificate[] getAcceptedIssuers() {return new X509Certificate[] {};}
    };

    /**
     * Sets the certificate pinner to use for connections
     *
     * @param certificatePinner - the certificate pinner object
     */
    public final void setCertificatePinner(CertificatePinner certificatePinner)
    {
        this.certificatePinner = (certificatePinner != null) ? certificatePinner : new CertificatePinner.Builder().build();
        rebuildClients();
        rebuildOnPremiseClient();
    }

    /**
     * Sets connection timeout in SECONDS
     *
     * @param connectionTimeOut - timeout in seconds
     */
    public final void setConnectionTimeOut(int connectionTimeOut)
    {
        VerifyUtils.checkArgument(connectionTimeOut > 0, LogHelper.lookupString("sXhoZKEUxUJSHZRZOG4m"));

        if (this.connectionTimeOut != connectionTimeOut)
        {
            this.connectionTimeOut = connectionTimeOut;
            rebuildClients();
            rebuildOnPremiseClient();
        }
    }
    /**
     * Sets the logging interceptor for the network handler
     * @param httpLoggingInterceptor - the logging interceptor
     */
    public final void setLoggingInterceptor(HttpLoggingInterceptor httpLoggingInterceptor)
    {
        VerifyUtils.requireNotNull(httpLoggingInterceptor, LogHelper.lookupString("JdHuCiLtSbnHA45Cx5Ra"));

        if (this.loggingInterceptor == null || !this.loggingInterceptor.equals(httpLoggingInterceptor))
        {
            this.loggingInterceptor = httpLoggingInterceptor;
            rebuildClients();
            rebuildOnPremiseClient();
        }
    }

    /**
     * Set fields about SSL certificate and hostname validation for connecting to on-premises server
     * @param sslContext - the sslContext object for creating SSLSocketFactory
     * @param trustManager - trustManager for OkHttp
     * @param hostnameVerifier - hostnameVerifier
     */
    public final void setOnPremiseSslParameter(SSLContext sslContext, TrustManager trustManager, HostnameVerifier hostnameVerifier)
    {
        boolean changed = false;

        if (this.sslContext == null || !this.sslContext.equals(sslContext))
        {
            this.sslContext = sslContext;
            changed = true;
        }

        if (this.trustManager == null || !this.trustManager.equals(trustManager))
        {
            this.trustManager = trustManager;
            changed = true;
        }

        if (this.hostnameVerifier == null || !this.hostnameVerifier.equals(hostnameVerifier))
        {
            this.hostnameVerifier = hostnameVerifier;
            changed = true;
        }

        if(changed) {
            rebuildOnPremiseClient();
        }
    }
    /**
     * Sets read timeout in seconds
     *
     * @param readTimeOut - read time out in seconds
     */
    public final void setReadTimeOut(int readTimeOut)
    {
        VerifyUtils.checkArgument(readTimeOut > 0,  LogHelper.lookupString("AcQLpxfZNJCxVSKt5rJn"));

        if (this.readTimeOut != readTimeOut)
        {
            this.readTimeOut = readTimeOut;
            rebuildClients();
            rebuildOnPremiseClient();
        }
    }

    /**
     * Sets flags for redirection behavior. True means redirect will automatically be followed,
     * false means it won't.
     * @param followRedirects - flag for following redirections.
     * @param followSslRedirects - flag for following SSL redirections
     */
    public final void setRedirectFlags(boolean followRedirects, boolean followSslRedirects)
    {
        this.followRedirects = followRedirects;
        this.followSslRedirects = followSslRedirects;
        rebuildClients();
        rebuildOnPremiseClient();
    }
}
