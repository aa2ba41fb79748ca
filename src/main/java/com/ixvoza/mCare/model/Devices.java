/*
 * Groups the service configuration for the three device kinds, box, phone and router. Each one is
 * null until it is set.
 */
package com.ixvoza.mCare.model;

public class Devices {

  private ServiceConfig box;

  private ServiceConfig phone;

  private ServiceConfig router;

  public Devices() {
  }

  public ServiceConfig getBox() {
    return box;
  }

  public ServiceConfig getPhone() {
    return phone;
  }

  public ServiceConfig getRouter() {
    return router;
  }

  public void setBox(ServiceConfig box) {
    this.box = box;
  }

  public void setPhone(ServiceConfig phone) {
    this.phone = phone;
  }

  public void setRouter(ServiceConfig router) {
    this.router = router;
  }
}
