package com.calsano.comx.net.os;

import com.calsano.comx.analytics.network.entity.ABExpDataBean;
import com.calsano.comx.analytics.network.entity.ReportRuleBean;
import com.calsano.comx.analytics.network.model.ABRequestParams;
import com.calsano.comx.analytics.network.model.BaseSecurityCondition;
import com.calsano.comx.analytics.network.model.EventBatchLogCondition;
import com.calsano.comx.bean.BaseConfigModel;
import com.calsano.comx.bean.BasePreConfigModel;
import com.calsano.comx.bean.BaseWebHostWhiteModel;
import com.calsano.comx.bean.CheckParams;
import com.calsano.comx.bean.ComonOssConfig;
import com.calsano.comx.bean.ContentReportParam;
import com.calsano.comx.bean.DicModel;
import com.calsano.comx.bean.FeedbackList;
import com.calsano.comx.bean.FeedbackParam;
import com.calsano.comx.bean.FilingModelInfo;
import com.calsano.comx.login.model.LogoutBean;
import com.calsano.comx.bean.ReplyFeedbackModel;
import com.calsano.comx.bean.ReplyModel;
import com.calsano.comx.bean.ReportType;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.bean.TcLogParams;
import com.calsano.comx.bean.ThirdConfigInfo;
import com.calsano.comx.bean.TokenBean;
import com.calsano.comx.bean.VersionUpdateModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * @Description 通用数据接口
 */
public interface OsServerAPI {
    //获取token 同步
    @POST("dream/app-v1/getUserId.do")
    Call<ResultBean<TokenBean>> getToken();

    //上传App参数信息
    @POST("dream/app-v1/startApp.do")
    Observable<ResultBean<BaseConfigModel>> initConfig();

    //跟部配置信息
    @GET("dream/app-v1/getConfig.do")
    Observable<ResultBean<BasePreConfigModel>> preConfig();

    //更新App信息
    @POST("dream/app-v1/resetAppInfo.do")
    Observable<ResultBean<BaseConfigModel>> getOrRefreshConfigs();

    //获取版本更新信息
    @GET("dream/app-v1/appUpdate.do")
    Observable<ResultBean<VersionUpdateModel>> appUpdate(@Query("appId") String client);

    //登出
    @POST("js-user-api/dream/login-v1/cancel.do")
    Observable<ResultBean<LogoutBean>> removeUser();

    //处理错误信息
    @FormUrlEncoded
    @POST("dream/log-v1/crashLog.do")
    Observable<ResultBean> crashAnalysis(@Field("crashJson") String logData);
    //上传埋点
    @POST("jssjzx-api/jp/put-event.do")
    Observable<ResultBean> putTcLog(@Body TcLogParams reportTrendsParams);
    //获取OSS Token
    @GET("jssjzx-api/jp/realtime/config.do")
    Observable<ResultBean<ComonOssConfig>> getWriteConfig();
    //上传log
    @FormUrlEncoded
    @POST("jssjzx-api/jp/realtime/put.do")
    Observable<ResultBean> putLog(@Field("objKey") String objKey, @Field("logBeginTime") String logBeginTime);


    //提交意见反馈
    @POST("dream/feedback-v1/userFeedback.do")
    Observable<ResultBean> suggestion(@Body FeedbackParam feedbackParam);
    //查询反馈列表
    @GET("dream/feedback-v1/getFeedbackLabelList.do")
    Observable<ResultBean<FeedbackList>> feedbackTypes(@Query("interfaceVersion") String interfaceVersion, @Query("tt") String tt, @Query("osType") String osType, @Query("iphoneManufacturer") String iphoneManufacturer, @Query("phoneVersion") String phoneVersion);
    //获取意见反馈信息
    @GET("dream/feedback-v1/getReplyList.do")
    Observable<ResultBean<ReplyModel>> getSuggestionReply(@Query("id") String feedbackId);
    //获取意见反馈列表
    @GET("dream/feedback-v1/getUserFeedbackAllList.do")
    Observable<ResultBean<List<ReplyFeedbackModel>>> getSuggestionReplyList();
    //获取意见反馈未读列表
    @GET("dream/feedback-v1/getUserFeedbackUnreadList.do")
    Observable<ResultBean<List<ReplyFeedbackModel>>> getSuggestionNoReadList();
    //获取全部意见反馈及回复列表
    @GET("dream/feedback-v1/getUserFeedbackAndReplyAllList.do")
    Observable<ResultBean<List<ReplyFeedbackModel>>> getAllReplyList();

    //将反馈信息设置为已读
    @FormUrlEncoded
    @POST("dream/feedback-v1/updateUserFeedBack2Read.do")
    Observable<ResultBean> setSuggestionReadFlag(@Field("id") String id);
    //获取反馈信息判断数量
    @GET("dream/feedback-v1/checkFeedbackNum.do")
    Observable<ResultBean> commitSuggestionSizeCheckout();
    //上报操作日志
    @POST("dream/log-v1/operatorLog.do")
    Observable<ResultBean> dealOperatorLog(@Query("functionName") String functionName, @Query("operateMsg") String operateMsg, @Query("businessName") String businessName);

    //获取审核结果
    @FormUrlEncoded
    @POST("zyjc-api/jp/check/txt.do")
    Observable<ResultBean<Boolean>> checkText(@Field("txt") String txt, @Field("sceneCode") String sceneCode);
    //图片审核
    @FormUrlEncoded
    @POST("zyjc-api/jp/check/img.do")
    Observable<ResultBean<Boolean>> checkFile(@Field("sceneCode") String sceneCode, @Field("imgFile") String filePath, @Field("originalFileName") String fileName, @Field("originalFileMd5") String digest);
    //是否需要审核
    @FormUrlEncoded
    @POST("zyjc-api/jp/check/config.do")
    Observable<ResultBean<CheckParams>> needCheckImg(@Field("sceneCode") String sceneCode);

    //获取AB实验数据
    @POST("statistics-api/statistics/testing/get.do")
    Observable<ResultBean<ABExpDataBean>> loadExpData(@Body ABRequestParams param);
    //获取字典数据
    @GET("dream/config-v1/getDataValues.do")
    Observable<ResultBean<List<DicModel>>> getDicModel(@Query("dicKey") String dicKey);
    //获取端上打点配置
    @POST("statistics-api/statistics/log-standard/settings/get.do")
    Observable<ResultBean<ReportRuleBean>> loadReportRule(@Body BaseSecurityCondition condition);
    //批量打点
    @POST("statistics-api/statistics/log/v1/records.do")
    Observable<ResultBean> addBatchLog(@Body EventBatchLogCondition condition);

    //备案信息
    @GET("dream/config-v1/getAIModelCode.do")
    Observable<ResultBean<FilingModelInfo>> algorithmFiling();
    //配置在白信息
    @GET("dream/config-v1/getWhiteUrl.do")
    Observable<ResultBean<BaseWebHostWhiteModel>> webHostWhite();
    //获取举报分类
    @GET("dream/complaint-v1/getType.do")
    Observable<ResultBean<List<ReportType>>> getReportType();
    //举报
    @POST("dream/complaint-v1/complaint.do")
    Observable<ResultBean> contentReport(@Body ContentReportParam contentReportParam);
    //三方配置信息
    @GET("dream/config-v1/getThirdConfig.do")
    Observable<ResultBean<ThirdConfigInfo>> getThirdConfigInfo();

}
