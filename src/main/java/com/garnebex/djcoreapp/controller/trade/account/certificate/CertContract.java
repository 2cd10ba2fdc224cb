/*
 * Pairs the presenter and view interfaces for the certificate section of an account detail screen,
 * extending the base account detail contract; CertPresenterImpl and CertStatusView in this package
 * implement them.
 */
package com.garnebex.djcoreapp.controller.trade.account.certificate;

import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoreapp.controller.trade.accountdetail.AccountDetailContract;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;

public class CertContract {
    interface CertPresenter extends AccountDetailContract.Presenter {
        Boolean supportsFunction(CertStatusView.CaFunction caFunctionSupport);
        Broker getBroker();
        void registerCaListener();
        void unregisterCaListener();
        boolean isDeletingCa();
        /**
         * The flow code is typed as Object; the implementation casts it to
         * CertFlowContext.FlowCode.
         */
        void performCertFlow(Object flowCodeEn);
        void performCertFlowSilently(Object flowCode);
    }
    interface CertView extends AccountDetailContract.View2 {
        void showCertStatus(TradeAccount accounts, ICertOperationResult result2);
        void hideCertButtons();
    }
}
