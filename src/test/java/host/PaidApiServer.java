package host;

import apiserver.ApiServer;

/**
 * Among the tests alone: the API server stand-in with its billing decision set to grant, for the
 * tests of paid access. Run through ServerProcess.ensureStarted("host.PaidApiServer").
 */
public class PaidApiServer extends ApiServer {
    @Override
    protected int payAccessResult(String session, int idPay, boolean issued) {
        return 1;
    }

    public static void main(String[] args) throws Exception {
        serve(new PaidApiServer(), args);
    }
}
