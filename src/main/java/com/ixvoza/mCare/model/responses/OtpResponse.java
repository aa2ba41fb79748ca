/*
 * Wraps a nested OtpAuthentication object that holds a return code, a token and a success flag.
 * The outer response only stores and returns that object.
 */
package com.ixvoza.mCare.model.responses;

public final class OtpResponse extends BaseResponse {

    private OtpAuthentication otpAuthentication;

    public final OtpAuthentication getOtpAuthentication() {
        return otpAuthentication;
    }

    public final void setOtpAuthentication(OtpAuthentication otpAuthentication) {
        this.otpAuthentication = otpAuthentication;
    }

    /**
     * A static nested class, so it needs no outer instance and can be created on its own.
     */
    public static final class OtpAuthentication {
        private String returnCode;
        private String token;
        /**
         * Primitive, so isSuccess returns false unless setSuccess passed true.
         */
        private boolean isSuccess;

        public final String getReturnCode() {
            return returnCode;
        }

        public final String getToken() {
            return token;
        }

        public final boolean isSuccess() {
            return isSuccess;
        }

        public final void setReturnCode(String returnCode) {
            this.returnCode = returnCode;
        }

        public final void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public final void setToken(String token) {
            this.token = token;
        }
    }
}
