package com.ixvoza.mCare.model;

import java.util.HashMap;

/**
 * The analytics data layer values that the backend sends with the user data and the portfolio
 * (name to value).
 */
public class TealiumFields extends HashMap<String, String> {
}
