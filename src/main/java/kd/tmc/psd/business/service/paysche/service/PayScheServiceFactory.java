/*
 * Each call returns a new PayScheServiceImpl behind the IPayScheService interface; no instance is
 * shared between callers.
 */
package kd.tmc.psd.business.service.paysche.service;

import kd.tmc.psd.business.service.paysche.IPayScheService;

public class PayScheServiceFactory {

    public static IPayScheService getPayScheService() {
        return new PayScheServiceImpl();
    }
}
