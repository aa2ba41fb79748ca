package com.ixvoza.mCare.model.responses;

/**
 Use to ignore json response.*/

public final class EmptyResponse extends BaseResponse{}
