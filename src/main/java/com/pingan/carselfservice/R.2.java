package com.pingan.carselfservice;

public final class R {

	public static final class string {
		public static final int main_tasklist_titlebar_centerTxt=2131297150;	
		public static final int main_tasklist_titlebar_rightBtn_text=2131297151;
		public static final int main_tasklist_secondTitleTxt_text=2131297149;
		/**任务池列表项目 定损信息 Id**/
		public static final int main_tasklist_adapteritem_TxtInfo_text=2131297157;
		/**任务池列表项目 电话 Id **/
		public static final int main_tasklist_adapteritem_Txt5_text=2131297156;
		/**任务池列表项目 时间 Id **/
		public static final int main_tasklist_adapteritem_Txt4_text=2131297155;
		/**任务池列表项目 地点 Id **/
		public static final int main_tasklist_adapteritem_Txt3_text=2131297154;
		/**任务池列表项目 被保险人 Id **/
		public static final int main_tasklist_adapteritem_Txt2_text=2131297153;
		/**任务池列表项目 出险号  Id **/
		public static final int main_tasklist_adapteritem_Txt1_text=2131297152;
		/**转场 对话框  提示信息 Id**/
		public static final int main_tasklist_tpisConvertMobilePhoneDialog_message=2131297160;
		/**转场 对话框 编辑框 提示信息 Id**/
		public static final int main_tasklist_convertMobilePhoneDialog_edit_hint=2131297162;
		/**转场对话框 提示信息 **/
		public static final int main_tasklist_convertMobilePhoneDialog_message=2131297161;
		/** toast 错误提示 **/
		public static final int main_tasklist_toast_errorReportMobile=2131297163;
		/** 状态对话框 请求修改 **/
		public static final int main_tasklist_tipsdialog_process=2131297158;
		/** 状态对话框 请求修改 **/
		public static final int main_tasklist_tipsdialog_process_negative=2131297159;
		
		public static final int main_suggestion_dialog_message =2131297511;
		/**  电话号码 Id**/
		public static final int main_suggestion_dialog_phone =2131297512;
		/**  发送成功Id**/
		public static final int main_suggestion_dialog_succeed =2131297513;
		/**  我的调查  **/
		public static final int main_taskguide_surveyBtn_txt=2131297182;
		/**   照片单证 **/
		public static final int main_takepicguide_certificateDialog_message =2131297175;
		/**   事故信息 **/
		public static final int main_takepicguide_accidentDialog_message =2131297174;
		
		
		/**任务池列表 TitleBar 标题 Id **/
		public static final int main_taskguide_titlebar_centerTxt=2131297180;
		/** 任务池列表 TitleBar 右按钮 Id **/
		public static final int main_taskguide_titlebar_rightBtn_text=2131297181;
		public static final int main_taskguide_compensateBtn_txt=2131297183;
		/** 拍照查勘按钮 Id **/
		public static final int main_taskguide_informationGatherBtn_txt=2131297184;
		/**任务池原因列表 完成 Id **/
		public static final int	main_taskguide_finishBtn_txt=2131297185;
		
		/** 拍照查勘引导 TitleBar  标题 Id **/
		public static final int main_takepicguide_titlebar_centerTxt=2131297169;
		/** 拍照 按钮 Id **/
		public static final int main_takepicguide_takepicBtn_txt=2131297170;
		/** 重新拍照 按钮 Id  **/
		public static final int main_takepicguide_takepicBtn_retaketxt=2131297171;
		/** 完成按钮 Id **/
		public static final int main_takepicguide_rightBtn_txt=2131297172;
		/** 删除拍照项照片确认对话框 提示信息 **/
		public static final int main_takepicguide_removePicDialog_message=2131297173;
		public static final int main_takepicguide_takePicFinishDialog_message=2131297176;
		public static final int main_takepicguide_takePicLimitDialog_message=2131297177;
		/** 照片单证删除对话框 **/
		public static final int main_takepicguide_takePicCertificateDialog_message=2131297178;
		/** 查勘引导获取状态  正在请求中**/
		public static final int main_takepicguide_getreportstatus_02=2131297179;
		
		public static final int main_notice_amap=2131296892;
		public static final int main_servicerating_check_noSatisfied =2131297241;
		/**  一般数 **/
		public static final int main_servicerating_check_ordinary =2131297240;
		/**  满意数 **/
		public static final int main_servicerating_check_satisfied=2131297239;
		/** TitleBar 标题 Id  **/
		public static final int main_servicerating_titlebar_centerTxt=2131297237;
		/** 请输入整体印象 Id **/
		public static final int main_servicerating_headText_text =2131297238;
		/** 取消按钮 Id **/
		public static final int main_servicerating_cancelBtn_text=2131297244;
		/** 完成按钮 Id **/
		public static final int main_servicerating_submitBtn_text=2131297243;
		/** 主表单 尾部信息提示 **/
		public static final int main_servicerating_footText_text=2131297242;

		/** 主表单 改善意见  非常满意 Id **/
		public static final int main_servicerating_noSatisfiedEdit_hint=2131297246;
		/** 主表单 提交完成对话框 内容信息 Id **/
		public static final int main_servicerating_submitDialog_message=2131297245;
		public static final int main_serviceinfomation_titlebar_centerTxt=2131297340;
		
		/**  备注 **/
		public static final int maintain_remark=2131296720;
		/**  维护周期 **/
		public static final int maintianTime=2131296402;
		/**  维护详情 **/
		public static final int maintaindetails=2131296401;
		/**  维护成熟度 **/
		public static final int mature=2131296398;
		/**  维护阶段**/
		public static final int maintianProject=2131296396;
		/**  维护项目 **/
		public static final int maintianJourney=2131296395;
		/**  里程数 **/
		public static final int mileage=2131296391;
		/**  维护地点 **/
		public static final int maintain_danwei=2131296393;
		/**  维护时间 **/
		public static final int maintain_time=2131296392;
		/**  上传失败提示文字 **/
		public static final int maintainUplodFail=2131296869;
		/**  维护 提示语 **/
		public static final int maintaince_hint=2131296765;

		/**  维护搜索 上方提示语 **/
		public static final int maintaince_remind_info=2131296740;

		/**  维护 搜索 按钮 **/
		public static final int maintaince_network_search=2131296739;

		public static final int menu_share = 2131297584;
		public static final int menu_about = 2131297578;
		public static final int menu_encode_mecard = 2131297579;
		public static final int menu_encode_vcard = 2131297580;
		public static final int menu_help = 2131297581;
		public static final int menu_history = 2131297582;
		public static final int menu_settings = 2131297583;

		public static final int main_versiondialog_nextBtn_canceltext=2131297426;	/** 取消按钮 */
		public static final int main_versiondialog_nextBtn_text=2131297425;	/** 再查查看按钮 */
		public static final int main_versiondialog_noPromptPBtn_text=2131297424;	/** 不再提示按钮 */
		public static final int main_versiondialog_updateAppBtn_text=2131297423;	/** 立即更新按钮 */
		public static final int main_versiondialog=2131297422;	/** 版本信息 */
        public final static int main_roadrescue_titlebar_contertext = 2131297439;/*救援 顶端*/
		public final static int main_roadrescue_textview = 2131297440; /* 救援 */
		public final static int main_roadrescue_datum = 2131297441; /* 救援 资料*/
		public final static int main_roadrescue_person = 2131297442; /*救援 经办人*/
		public final static int main_roadrescue_person_edittext = 2131297443; /*救援 经办人 姓名*/
		public final static int main_roadrescue_phone = 2131297444; /*救援 联系电话*/
		public final static int main_roadrescue_phone_edittext = 2131297445; /*救援 联系电话号码*/
		public final static int main_roadrescue_sure = 2131297446; /*救援提交以后 确定*/
		public final static int main_roadrescue_judge = 2131297447; /*救援提交以后  状态判断*/
		public final static int main_roadrescue_dialog_positive = 2131297448; /*救援 电话提交 确定*/
		public final static int main_roadrescue_dialog_message = 2131297449; /*救援 电话 确定*/
		public final static int main_roadrescue_dialogsuccess_message = 2131297450;
		public final static int main_roadrescue_dialogfile_message = 2131297451;
		public final static int main_roadrescue_modifyMobilePhoneDialog_errorMessage = 2131297452; /*救援 错误提示信息*/
		public final static int main_roadrescue_modifyMobilePhoneDialog_null_errorMessage = 2131297453; /*救援 电话号码 错误提示信息*/
		public final static int main_roadrescue_modifyCheckBoxDialog_errorMessage = 2131297454; /*救援 请先服务人信息 提示信息*/
		public final static int main_roadrescue_modifyNameDialog_errorMessage = 2131297455; /*救援 姓名 错误提示信息*/
		public final static int main_roadrescue_modifyCarNumDialog_errorMessage = 2131297456; /*救援 车牌号 错误提示信息*/
		public final static int main_roadrescue_carnums_textview = 2131297457;

		public final static int main_roadrescue_gpsDialog_message = 2131297458; /*救援 GPS 提示信息*/
		public final static int main_roadrescue_gpsDialog_positive = 2131297459; /*救援 GPS positive 提示信息*/
		public final static int main_roadrescue_gpsDialog_negative = 2131297460; /*救援 GPS negative 提示信息*/

		public final static int main_roadrescue_submitDialog_positiveCall = 2131297461; /*救援   电话状态  已拨出  提示信息*/
		public final static int main_roadrescue_submitDialog_locationError = 2131297462; /*救援 定位失败  提示信息*/
		public final static int main_roadrescue_submitDialog_IOError = 2131297463; /*救援   网络状态  无网络 提示信息*/

		public final static int main_roadrescue_salvation_type_other = 2131297464; /*救援   救援类型 其他  提示信息*/
        public final static int main_roadrescue_addressTxt = 2131297465; /*救援    地址   提示信息*/
		public final static int main_roadrescue_cleanDialog_message = 2131297466; /*救援    清除 对话框 提示信息*/
		public final static int main_roadrescue_confirmSubmitDialog_message = 2131297467; /*救援   确认提交 对话框 提示信息*/
		public final static int main_roadrescue_tipsTxt_title=2131297468;;//救援   提示标题
		public final static int main_roadrescue_tipsTxt_location=2131297469;//救援   提示语有坐标
		public final static int main_roadrescue_tipsTxt_nolocation=2131297470;//救援   提示语无坐标


		public final static int main_roadrescue_location_message = 2131297471; /*救援   定位提示 对话框 提示信息*/



		public final static int main_questionsanswers_titlebar_contertext = 2131297505; //常见问题顶端 contert 文字内容。


		/**
		 * @maintain:反馈建议
		 */
		public final static int main_suggestion_titlebar_contertext = 2131297506; //反馈建议顶端 contert 文字内容。
		public final static int main_suggestion_hint = 2131297507; //反馈建议 提示
		public final static int main_suggestion_phone = 2131297508; //反馈建议 电话
		public final static int main_suggestion_message = 2131297509; 		//反馈建议对话框 提示信息
		public final static int main_suggestion_sure = 2131297510; //反馈建议 提示
		/**
		 * @maintain:反馈建议结束
		 */
		public final static int main_serveEvaluation_titlebar_contertext = 2131297484; //满意度评价顶端 contert 文字内容。

		public final static int main_serveevaluation_message = 2131297485; 		//满意度评价对话框 提示信息
		public final static int main_serveevaluation_whole_message = 2131297486; 		//满意度评价对话框 提示信息

		/**
		 * @maintain:满意度评价
		 */
		public final static int main_serveevaluation_verysatisfied = 2131297487;//非常满意

		public final static int main_serveevaluation_satisfied = 2131297488; //满意
		public final static int main_serveevaluation_just = 2131297489;//一般



		public final static int main_serveevaluation_nosatisfied = 2131297490; //  不满意
		public final static int main_serveevaluation_verynosatisfied = 2131297491; //  非常不满意

		public final static int main_serveevaluation_efficiencygroupradio = 2131297492; //整体效率

		public final static int main_serveevaluation_efficiencyfast = 2131297493; //快
		public final static int main_serveevaluation_efficiencynofast = 2131297495; //不快
		public final static int main_serveevaluation_efficiencyjust = 2131297494; //一般

		public final static int main_serveevaluation_skill = 2131297498; //技能评分
		public final static int main_serveevaluation_suggest = 2131297499; //改善意见
		public final static int  main_serveevaluation_sure =2131297500; //确定

		public final static int main_serveevaluation_attitude =2131297496; //服务态度
		public final static int main_serveevaluation_efficiency =2131297497; //整体效率
		public final static int main_serveevaluation_Dialog =2131297501;	//满意度调查评价单条输入框为空
		public final static int main_serveevaluation_contentment_Dialog =2131297502;	//满意度单项调查评价为空或与实际选择不对应.
		public final static int main_serveevaluation_disposerate_Dialog =2131297503;	//满意度调查评价提交处理率对话框.
		public final static int main_serveevaluation_success_Dialog =2131297504;	//满意度调查评价提交处理率成功对话框.


		public final static int main_share_sts_zz2 = 2131297525;//截屏分享提示
		public final static int main_share_sts_zz1 = 2131297524;//截屏分享提示
		public final static int main_share_sts_fx2 = 2131297523;//截屏分享提示
		public final static int main_share_sts_fx1 = 2131297522;//截屏分享提示
		public final static int main_share_sts_qx2 = 2131297521;//截屏分享提示
		public final static int main_share_sts_qx1 = 2131297520;//截屏分享提示
		public final static int main_share_sts = 2131297519;//截屏分享提示
		public final static int main_share_button_txt = 2131297518;//截屏分享按钮
		public final static int main_share_textview_weixinfriends = 2131297517;//微信说明
		public final static int main_share_textview_weibo = 2131297516;//微博说明
		public final static int main_share_edittext_hint = 2131297515;//编辑文字提示语
		public final static int main_share_title = 2131297514;


		/**
		 * @function:搜索输入条中心按钮提示语
		 */
		public static final int main_netaddresslist_searchEdit_hint = 2131297362;
		//附近一键免拨
		public static final int main_netaddresslist_nearbySearchBtn_text = 2131297364;
		public static final int main_netaddresslist_searchBtn_text = 2131297363;
		public static final int main_netaddresslist_dialog_confirmMmessage = 2131297365;
		public static final int main_netaddresslist_searchBtndialog_confirmMmessage = 2131297366;
		/**
		 * @function:选择城市中心按钮提示语
		 */
		public static final int main_netaddresslist_selectCityBtn_hint = 2131297360;
		/**
		 * @function:当前位置提示语
		 */
		public static final int main_netaddresslist_searchEdit_currentLocation = 2131297361;
		/**
		 * @function:合作机构提示语
		 */
		public static final int main_netaddresslist_segmental_PartnerBtn_text = 2131297359;
		/**
		 * @function:理赔定损点提示语
		 */
		public static final int main_netaddresslist_segmental_ClaimsOutletsBtn_text2 = 2131297358;
		/**
		 * @function:理赔定损点提示语
		 */
		public static final int main_netaddresslist_segmental_ClaimsOutletsBtn_text = 2131297357;
		/**
		 * @function:快速理赔中心提示语
		 */
		public static final int main_netaddresslist_segmental_QuickClaimsCenterBtn_text = 2131297356;
		/**
		 * @function:地图按钮提示语
		 */
		public static final int main_netaddresslist_adapteritem_mapBtn_text = 2131297355;
		//预约按钮提示语
		public static final int main_netaddresslist_adapteritem_appointmentBtn_text = 2131297354;
		//电话
		public static final int main_netaddresslist_adapter_item_Txt8_text = 2131297353;
		//邮编，和电话在同一行
		public static final int main_netaddresslist_adapter_item_Txt7_text = 2131297352;
		//营业时间
		public static final int main_netaddresslist_adapter_item_Txt6_text = 2131297351;
		//车型
		public static final int main_netaddresslist_adapter_item_Txt5_text = 2131297350;
		//故障类型
		public static final int main_netaddresslist_adapter_item_Txt4_text = 2131297349;
		//服务网点
		public static final int main_netaddresslist_adapter_item_Txt3_text = 2131297348;
		//联系地址
		public static final int main_netaddresslist_adapter_item_Txt2_rightText = 2131297347;
		public static final int main_netaddresslist_adapter_item_Txt2_text = 2131297346;

		/**
		 * @function:选择城市，返回按钮
		 */
		public static final int main_netaddresslist_titlebar_rightTxt = 2131297345;
		public static final int main_netaddresslist_titlebar_centerTxt = 2131297344;
		public static final int main_moreapp_titlebar_centerTxt = 2131297343;
		/**
		 * @function:选择省份页面头部标题
		 */
		public static final int main_provincelist_titlebar_centerTxt = 2131297331;

		/**
		 * @function:选择省份页面搜索框提示
		 */
		public static final int main_provincelist_searchEdit_hint = 2131297332;
		/**
		 * @function:页面头部标题
		 */
		public static final int main_netaddress_titlebar_centerTxt = 2131297337;

		public static final int main_netaddress_searchDialog_noResultMessage = 2131297339;

		/**
		 * @function:预约售后网点成功
		 */
		public static final int main_netaddress_reservateDialog_successMessage = 2131297338;

		public static final int  main_moreapp_installAppDialog_message= 2131297020;

		public static final int main_partnerlist_titlebar_centerTxt_commend=2131297247;
		public static final int main_partnerlist_titlebar_centerTxt_other=2131297248;
		public static final int main_partnerlist_titlebar_rightBtn_text=2131297249;
		public static final int main_partnerlist_partnerEdit_hint =2131297250;
		public static final int main_partnerlist_topLayout_tips=2131297251 ;
		public static final int main_partnerlist_partnerNameTxt_text=2131297252 ;
		public static final int main_partnerlist_topLayout_totalCountTxt =2131297253;
		public static final int main_partnerlist_currentLocationBtn_text =2131297254;
		public static final int main_partnerlist_otherLocationBtn_text =2131297255;
		public static final int main_partnerlist_locationBtn_text =2131297256;
		public static final int main_partnerlist_adapter_item_Txt2_text=2131297257 ;
		public static final int main_partnerlist_adapter_item_Txt3_text=2131297258 ;
		public static final int main_partnerlist_adapter_item_Txt4_text=2131297259 ;
		public static final int main_partnerlist_adapter_footView_text1_text =2131297260;
		public static final int main_partnerlist_dialog_message=2131297261;
		public static final int main_partnerlist_dialog_postive =2131297262 ;

		public static final int main_personinjure_titlebar_centerTxt =2131297284;
		public static final int main_personinjure_adapter_item_Txt1_text =2131297285;
		public static final int main_personinjure_adapter_item_Txt2_text=2131297286 ;
		public static final int main_personinjure_adapter_item_Txt3_text=2131297287;
		public static final int main_personinjure_adapter_item_Txt4_text =2131297288;
		public static final int main_personinjure_adapter_item_Txt5_text =2131297289;
		public static final int main_personinjure_adapter_item_Txt6_text =2131297290;

		public static final int main_personinjure_adapter_item_Txt6_text2=2131297291;
		public static final int main_personinjure_adapteritem_intimateOnlineBtn_text =2131297292;
		public static final int main_personinjure_adapteritem_mediateBtn_callInjure =2131297293;
		public static final int main_personinjure_adapteritem_callDialog_positive=2131297294 ;
		public static final int main_personinjure_adapteritem_mediateBtn_call95511=2131297295;
		public static final int main_personinjure_adapteritem_mediateBtn_text=2131297296 ;
		public static final int main_personinjure_topTxt_text=2131297297 ;
		public static final int main_personinjure_list_emptyView_title_text=2131297298;
		public static final int main_personinjure_list_emptyView_content_text =2131297299;
		public static final int main_personinjure_list_emptyView_reportCaseBtn_text=2131297300 ;

		public static final int main_policyidguide_titlebar_centerTxt =2131297367;
		public static final int main_policyidguide_secondtitle_Txt=2131297368 ;
		public static final int main_policyidguide_policyIdTxt_text=2131297369 ;
		public static final int main_policyidguide_scanBtn_text =2131297370;
		public static final int main_policyidguide_handInputBtn_text =2131297371;
		public static final int main_policyidguide_confirmDialog_emptyMessage=2131297372;
		public static final int main_policyidguide_tipsDialog_emptyMessage=2131297373 ;
		/**
		 * @function:导航提示
		 */
		public static final int main_notice_navi = 2131296885;
		public static final int main_queryclaimcaselist_titlebar_centerTxt =2131297374;
		public static final int main_queryclaimcaselist_secondTitleTxt_text =2131297375;
		public static final int main_queryclaimcaselist_list_listView_empText =2131297061;
		public static final int main_queryclaimcaselist_adapter_item_text1 =2131297376;
		public static final int main_queryclaimcaselist_adapter_item_text6 =2131297377;
		public static final int main_queryclaimcaselist_adapter_item_text2 =2131297378;
		public static final int main_queryclaimcaselist_adapter_item_text3=2131297379 ;
		public static final int main_queryclaimcaselist_adapter_item_text4 =2131297380;
		public static final int main_queryclaimcaselist_adapter_item_text5 =2131297381;

		public static final int main_queryclaimcaseinfo_titlebar_centerTxt=2131297382 ;
		public static final int main_queryclaimcaseinfo_reportId_text=2131297383 ;
		public static final int main_queryclaimcaseinfo_carMark_text =2131297384;
		public static final int main_queryclaimcaseinfo_reportTime_text =2131297385;
		public static final int main_queryclaimcaseinfo_claiminfo_title =2131297386;
		public static final int main_queryclaimcaseinfo_claiminfo_policyId =2131297387;
		public static final int main_queryclaimcaseinfo_claiminfo_policyAmount =2131297388;
		public static final int main_queryclaimcaseinfo_paymentinfo_title=2131297389 ;
		public static final int main_queryclaimcaseinfo_paymentinfo_title2=2131297390 ;
		public static final int main_queryclaimcaseinfo_paymentinfo_clientName=2131297391 ;
		public static final int main_queryclaimcaseinfo_paymentinfo_clientName2 =2131297392;
		public static final int main_queryclaimcaseinfo_paymentinfo_payAmount=2131297393 ;

		public static final int main_queryclaimcaseinfo_paymentinfo_payAmount2=2131297394 ;
		public static final int main_queryclaimcaseinfo_paymentinfo_payAmount3=2131297395 ;
		public static final int main_queryclaimcaseinfo_paymentinfo_bankAccount =2131297396;
		public static final int main_queryclaimcaseinfo_paymentinfo_bankAccount2=2131297397 ;
		public static final int main_queryclaimcaseinfo_paymentinfo_payStatus =2131297398;
		public static final int main_materialsupplementlist_titlebar_centerTxt =2131297399;
		public static final int main_materialsupplementlist_secondTitleTxt_text =2131297400;
		public static final int main_materialsupplementlist_list_listView_empText =2131297062;

		public static final int main_materialsupplementinfo_titlebar_centerTxt = 2131297401;
		public static final int main_materialsupplementinfo_list_titleText =2131297402 ;
		public static final int main_materialsupplementinfo_uploadBtn_text=2131297403 ;
		public static final int main_materialsupplementinfo_finishActicityDialog_message=2131297404 ;
		public static final int main_materialsupplementinfo_finishActicityDialog_negative=2131297405;
		public static final int main_materialsupplementinfo_finishActicityDialog_positive=2131297406 ;

		public static final int main_materialsupplementinfo_uploadDialog_nullmessage=2131297407 ;
		public static final int main_materialsupplementinfo_uploadDialog_message=2131297408 ;
		public static final int main_materialsupplementinfo_uploadDialog_uploadfinishMessage=2131297409 ;
		public static final int main_materialsupplementinfo_uploadDialog_uploadfailMessage=2131297410;

		public static final int  main_materialsupplementother_titlebar_centerTxt =2131297414;
		public static final int main_materialsupplementother_takepicBtn_txt =2131297415;
		public static final int main_materialsupplementother_adapter_item_text1=2131297416 ;
		public static final int main_materialsupplementother_adapter_item_edit1_hint=2131297417 ;
		public static final int  main_materialsupplementother_list_emptyView_content_text =2131297418;
		public static final int main_userverify_titlebar_centerTxt_commend = 2131297139;
		public static final int main_userverify_policyIdVerifyBtn_text =2131297140;
		public static final int main_userverify_carNumVerifyBtn_text =2131297141;
		public static final int main_userverify_verifyBtn_text =2131297142;
		public static final int main_userverify_verifyDialog_policyId_message=2131297143 ;
		public static final int main_userverify_verifyDialog_carMark_message=2131297144 ;

		public static final int main_userSetting_verifyDialog_message=2131297123 ;
		public static final int main_userSetting_verifyDialog_identieyNum_message =2131297124;
		public static final int main_userSetting_verifyDialog_identieyNum_lenghtError_message =2131297125;
		public static final int main_userSetting_verifyDialog_policyIdOrCarmark_message =2131297126;
		public static final int main_userSetting_modifyMobilePhoneDialog_errorMessage =2131297127;
		public static final int  main_userSetting_modifyMobilePhoneDialog_message=2131297128 ;
		public static final int  main_userSetting_titlebar_centerTxt_commend=2131297109 ;
		public static final int  main_userSetting_reportMobileTxt_text=2131297110 ;
		public static final int  main_userSetting_reportMobileEdit_hint=2131297111 ;
		public static final int main_userSetting_policyIdTxt_text =2131297112;
		public static final int main_userSetting_insuranceNameTxt_text=2131297113 ;
		public static final int main_userSetting_identityNumTxt_text =2131297114;
		public static final int main_userSetting_identityNumTxt_hint=2131297115 ;
		public static final int main_userSetting_carNumTxt_text=2131297116 ;
		public static final int main_userSetting_carNumTxt_hint=2131297117 ;
		public static final int  main_userSetting_tipsTxt_nosetText=2131297118 ;
		public static final int main_userSetting_tipsTxt_setText =2131297119;
		public static final int  main_userSetting_registerBtn_text=2131297120 ;
		public static final int  main_userSetting_addCarMarkText =2131297121;
		public static final int  main_userSetting_settingBtn_text=2131297122 ;
		public static final int main_userSetting_achieve =2131297134;//完成

		public static final int  main_userSetting_tipsTxt_text=2131297130 ;
		public static final int  main_userSetting_deleteCarNum=2131297132 ;
		public static final int main_userSetting_edit =2131297133;//编辑
		public static final int  main_userSetting_deletecarDialog=2131297135 ;
		public static final int main_userSetting_changeUserDialog_message =2131297136;
		public static final int main_userSetting_changeUserDialog_positive =2131297137;
		public static final int main_userSetting_adapter_removeLastCarMark_message =2131297138;
		public static final int  main_userSetting_selectedCarNumDialog_title=2131297131 ;
		public  static final int main_userSetting_scanBtn_txt=2131297129;//提取车牌号
		public static final int main_welcome_loadingTxt = 2131297102;

	}
}
