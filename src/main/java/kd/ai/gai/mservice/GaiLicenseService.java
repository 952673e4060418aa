/*
 * License contract with one boolean check; its implementation can refuse by throwing instead.
 */
package kd.ai.gai.mservice;

public interface GaiLicenseService {
    boolean checkKM();
}
