/*
 * Wraps a single BaseResponse under Data, which is set through the constructor or setData.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class GetBaseResponse {
    public BaseResponse Data ;

    public GetBaseResponse(BaseResponse data) {
        Data = data;
    }

    public BaseResponse getData() {
        return Data;
    }

    public void setData(BaseResponse data) {
        Data = data;
    }
}
