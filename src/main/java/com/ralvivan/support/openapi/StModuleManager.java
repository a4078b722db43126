package com.ralvivan.support.openapi;

import app.auth.AuthModuleManager;

import java.io.IOException;

public class StModuleManager {

    public interface IStModuleManager {
        enum STModuleType {
            A(), B(), D(), E(), G(), G1577(), H(), F(), O(), Zero(), Voip(),OSimulation(), T(),W(),X(),Q(),S(),Pon1(),Pon2(),N(),P();
        }

        /**
         * 判断是否被激活
         *
         * @param moduleType
         * @return
         */
        boolean isHaveModule(STModuleType moduleType);

        /**
         * 获取授权码
         *
         * @return
         */
        long getFunctionsCode();

        void reloadConfig() throws IOException, InterruptedException;
    }

    /**
     * 获取本类
     *
     * @return
     */
    public static IStModuleManager getInstance() {
        // Each call builds a new AuthModuleManager; callers that need one shared instance must
        // keep it themselves.
        return new AuthModuleManager();
    }
}
