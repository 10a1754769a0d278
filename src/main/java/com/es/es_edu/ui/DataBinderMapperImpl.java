/*
 * Maps an Android layout resource id plus an inflated root view to the data-binding object for
 * that layout, and reports a further mapper for the data binding library to consult. A static
 * table turns each R.layout id into a small local constant. The single-view getDataBinder switches
 * on that constant and checks the root view's tag to pick the binding class. Where a layout has a
 * landscape variant, the tag alone decides between the portrait and landscape binding. The
 * array-view overload and collectDependencies complete the DataBinderMapper contract; neither
 * builds bindings itself.
 */
package com.es.es_edu.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import databinding.ActivityStudentHwListBinding;
import databinding.ActivityTchPublishHwBinding;
import databinding.FragmentMainStudyStudentBinding;
import databinding.HwPaperStuImgItemBinding;
import databinding.RScTchPowerStuBinding;
import databinding.ActivityTchCorrectHwBinding;
import databinding.IcTchCourseStuAbilityTabItemBinding;
import databinding.ActivityEducationDiagnosis2Binding;
import databinding.ActivityTchShowHwPaperImgBinding;
import databinding.FragmentMainStudySwitchRoleBinding;
import databinding.RsExamDialogLayoutBBinding;
import databinding.ActivityTchCorrectHwClsBinding;
import databinding.HwReview3and4ScoreItemBinding;
import databinding.IcTchEduDgnStuScoreBinding;
import databinding.ActivityHomeworkFrameBinding;
import databinding.AdTCourseCh3and3Binding;
import databinding.FragmentMeBinding;
import databinding.StCTchRadarXValBinding;
import databinding.ActivityTchCorrectHwClsStuBinding;
import databinding.HwReviewStudentListItemBinding;
import databinding.ActivityHomeworkReviewBinding;
import databinding.AdTCourseCh3and4Binding;
import databinding.FragmentOldStudyBinding;
import databinding.TchCrctHwClsItemListBinding;
import databinding.ActivityTchCorrectHwQtMainBinding;
import databinding.HwRwQtInfoItemBinding;
import databinding.ActivityHwReviewChsQtDtlBinding;
import databinding.ActivityTchCorrectHwQtMainLandBinding;
import databinding.FragmentStudentHwMainBinding;
import databinding.TchCrctHwClsStuItemListBinding;
import databinding.HwRwStuQtScoreItemBinding;
import databinding.ActivityHwRwStuScoreDtlBinding;
import databinding.ActivityTchCorrectQtMainBindingImpl;
import databinding.CsTchEduDgns2ClsItemBinding;
import databinding.FragmentTchCourseBinding;
import databinding.TchCrctHwItemListBinding;
import databinding.ActivityTchCorrectQtMainLandBinding;
import databinding.HwScoreMarkItemBinding;
import databinding.ListItemHomeFctRBinding;
import databinding.ActivityMainFrameBinding;
import databinding.CsTchErrQtMainClsBinding;
import databinding.FragmentTchHomeWorkMainBinding;
import databinding.VItemCTchObjListBinding;
import databinding.ActivityTchHomeWorkMainBinding;
import databinding.ListItemLimitExamBinding;
import databinding.ActivityMainMeBinding;
import databinding.DbHwAnalysisItemBinding;
import databinding.FragmentTchMasterBinding;
import databinding.HwSingleChsTabItemBinding;
import databinding.VItemCTchObjOptBinding;
import databinding.ActivityTchHwAnalysisBindingImpl;
import databinding.ListItemNewFctListBinding;
import databinding.ActivityMainStuStudyBinding;
import databinding.DbHwErrQtItemBinding;
import databinding.FragmentTeacherMainSwitchBinding;
import databinding.HwStudentErrQtItemBinding;
import databinding.VItemCTchQtInfoRowBinding;
import databinding.ActivityTchHwAnalysisDtlBindingImpl;
import databinding.ActivityMainTeacherBinding;
import databinding.DbStuHwCourseListItemBinding;
import databinding.IcCTchLineOrderTrendItemBinding;
import databinding.MeActivityBottomViewBinding;
import databinding.ActivityTchHwAnalysisDtlScoreBinding;
import databinding.ActivityMainTeacherFrameBindingImpl;
import databinding.DbTchHwAnsDtlBinding;
import databinding.HwChooseErrQtScDlgBinding;
import databinding.IcCTchPowerStuSingleCBinding;
import databinding.RListItemTxtBinding;
import databinding.ActivityTchHwErrorQtBinding;
import databinding.ActivityNewHomeBinding;
import databinding.FragmentHomeBinding;
import databinding.HwMultipleChsTabItemBinding;
import databinding.RPoorKnowledgeItemBinding;
import databinding.ActivityTchModifyHwQtMainBinding;
import databinding.ActivityStudentHwErrQtListBinding;
import databinding.ActivityTchModifyHwQtMainLandBinding;
import databinding.FragmentHomeworkBinding;
import databinding.HwPaperImgItemBinding;
import databinding.RScTchPowerStu2Binding;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance fields. All lookup data lives in static members filled once during class
 * initialization, so every instance reads the same table and none of them carries per-call state
 * between getDataBinder invocations.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1, not 0, because SparseIntArray.get returns 0 for a key it does not hold;
   * 0 therefore means "layout not handled here". The values run from 1 to 76 with no gaps, in
   * alphabetical order of layout name, and each must stay unique or two layouts would share a
   * switch case.
   */
  private static final int LAYOUT_ACTIVITYEDUCATIONDIAGNOSIS2 = 1;

  private static final int LAYOUT_ACTIVITYHOMEWORKFRAME = 2;

  private static final int LAYOUT_ACTIVITYHOMEWORKREVIEW = 3;

  private static final int LAYOUT_ACTIVITYHWREVIEWCHSQTDTL = 4;

  private static final int LAYOUT_ACTIVITYHWRWSTUSCOREDTL = 5;

  private static final int LAYOUT_ACTIVITYMAINFRAME = 6;

  private static final int LAYOUT_ACTIVITYMAINME = 7;

  private static final int LAYOUT_ACTIVITYMAINSTUSTUDY = 8;

  private static final int LAYOUT_ACTIVITYMAINTEACHER = 9;

  private static final int LAYOUT_ACTIVITYMAINTEACHERFRAME = 10;

  private static final int LAYOUT_ACTIVITYNEWHOME = 11;

  private static final int LAYOUT_ACTIVITYSTUDENTHWERRQTLIST = 12;

  private static final int LAYOUT_ACTIVITYSTUDENTHWLIST = 13;

  private static final int LAYOUT_ACTIVITYTCHCORRECTHW = 14;

  private static final int LAYOUT_ACTIVITYTCHCORRECTHWCLS = 15;

  private static final int LAYOUT_ACTIVITYTCHCORRECTHWCLSSTU = 16;

  /**
   * One of three ids whose layout has both a portrait and a landscape file; both files share this
   * single value, and getDataBinder tells them apart by tag.
   */
  private static final int LAYOUT_ACTIVITYTCHCORRECTHWQTMAIN = 17;

  /**
   * Also shared by a portrait and a landscape layout file; the case for this value checks the
   * portrait tag first, but the tags differ so the order of the two checks does not change the
   * result.
   */
  private static final int LAYOUT_ACTIVITYTCHCORRECTQTMAIN = 18;

  private static final int LAYOUT_ACTIVITYTCHHOMEWORKMAIN = 19;

  private static final int LAYOUT_ACTIVITYTCHHWANALYSIS = 20;

  private static final int LAYOUT_ACTIVITYTCHHWANALYSISDTL = 21;

  private static final int LAYOUT_ACTIVITYTCHHWANALYSISDTLSCORE = 22;

  private static final int LAYOUT_ACTIVITYTCHHWERRORQT = 23;

  /**
   * The third id backed by two orientation variants of one layout name.
   */
  private static final int LAYOUT_ACTIVITYTCHMODIFYHWQTMAIN = 24;

  private static final int LAYOUT_ACTIVITYTCHPUBLISHHW = 25;

  private static final int LAYOUT_ACTIVITYTCHSHOWHWPAPERIMG = 26;

  private static final int LAYOUT_ADTCOURSECH3AND3 = 27;

  private static final int LAYOUT_ADTCOURSECH3AND4 = 28;

  private static final int LAYOUT_CSTCHEDUDGNS2CLSITEM = 29;

  private static final int LAYOUT_CSTCHERRQTMAINCLS = 30;

  private static final int LAYOUT_DBHWANALYSISITEM = 31;

  private static final int LAYOUT_DBHWERRQTITEM = 32;

  private static final int LAYOUT_DBSTUHWCOURSELISTITEM = 33;

  private static final int LAYOUT_DBTCHHWANSDTL = 34;

  /**
   * Fragment layouts occupy 35 to 45; the numbers carry no meaning beyond being distinct and
   * matching a case in getDataBinder.
   */
  private static final int LAYOUT_FRAGMENTHOME = 35;

  private static final int LAYOUT_FRAGMENTHOMEWORK = 36;

  private static final int LAYOUT_FRAGMENTMAINSTUDYSTUDENT = 37;

  private static final int LAYOUT_FRAGMENTMAINSTUDYSWITCHROLE = 38;

  private static final int LAYOUT_FRAGMENTME = 39;

  private static final int LAYOUT_FRAGMENTOLDSTUDY = 40;

  private static final int LAYOUT_FRAGMENTSTUDENTHWMAIN = 41;

  private static final int LAYOUT_FRAGMENTTCHCOURSE = 42;

  private static final int LAYOUT_FRAGMENTTCHHOMEWORKMAIN = 43;

  private static final int LAYOUT_FRAGMENTTCHMASTER = 44;

  private static final int LAYOUT_FRAGMENTTEACHERMAINSWITCH = 45;

  private static final int LAYOUT_HWCHOOSEERRQTSCDLG = 46;

  private static final int LAYOUT_HWMULTIPLECHSTABITEM = 47;

  private static final int LAYOUT_HWPAPERIMGITEM = 48;

  private static final int LAYOUT_HWPAPERSTUIMGITEM = 49;

  private static final int LAYOUT_HWREVIEW3AND4SCOREITEM = 50;

  private static final int LAYOUT_HWREVIEWSTUDENTLISTITEM = 51;

  private static final int LAYOUT_HWRWQTINFOITEM = 52;

  private static final int LAYOUT_HWRWSTUQTSCOREITEM = 53;

  private static final int LAYOUT_HWSCOREMARKITEM = 54;

  private static final int LAYOUT_HWSINGLECHSTABITEM = 55;

  private static final int LAYOUT_HWSTUDENTERRQTITEM = 56;

  private static final int LAYOUT_ICCTCHLINEORDERTRENDITEM = 57;

  private static final int LAYOUT_ICCTCHPOWERSTUSINGLEC = 58;

  private static final int LAYOUT_ICTCHCOURSESTUABILITYTABITEM = 59;

  private static final int LAYOUT_ICTCHEDUDGNSTUSCORE = 60;

  private static final int LAYOUT_LISTITEMHOMEFCTR = 61;

  private static final int LAYOUT_LISTITEMLIMITEXAM = 62;

  private static final int LAYOUT_LISTITEMNEWFCTLIST = 63;

  private static final int LAYOUT_MEACTIVITYBOTTOMVIEW = 64;

  private static final int LAYOUT_RLISTITEMTXT = 65;

  private static final int LAYOUT_RPOORKNOWLEDGEITEM = 66;

  private static final int LAYOUT_RSCTCHPOWERSTU = 67;

  private static final int LAYOUT_RSCTCHPOWERSTU2 = 68;

  private static final int LAYOUT_RSEXAMDIALOGLAYOUTB = 69;

  private static final int LAYOUT_STCTCHRADARXVAL = 70;

  private static final int LAYOUT_TCHCRCTHWCLSITEMLIST = 71;

  private static final int LAYOUT_TCHCRCTHWCLSSTUITEMLIST = 72;

  private static final int LAYOUT_TCHCRCTHWITEMLIST = 73;

  private static final int LAYOUT_VITEMCTCHOBJLIST = 74;

  private static final int LAYOUT_VITEMCTCHOBJOPT = 75;

  /**
   * The highest local id, 76, which is also the count of layouts this mapper recognises and the
   * initial capacity given to the lookup table below.
   */
  private static final int LAYOUT_VITEMCTCHQTINFOROW = 76;

  /**
   * Key is the R.layout resource id, value is one of the LAYOUT_ constants above. The initial
   * capacity of 76 matches the number of entries put in the static block, so it should not need to
   * grow; a larger count would still work because SparseIntArray expands on demand.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(76);

  static {
    // Runs once, at class initialization, before any getDataBinder call can read the table. Each
    // put pairs a resource id with its constant; a layout left out of this block makes
    // getDataBinder return null for it even if a switch case exists, and a duplicate resource key
    // would overwrite the earlier pairing.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_education_diagnosis2, LAYOUT_ACTIVITYEDUCATIONDIAGNOSIS2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_homework_frame, LAYOUT_ACTIVITYHOMEWORKFRAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_homework_review, LAYOUT_ACTIVITYHOMEWORKREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_hw_review_chs_qt_dtl, LAYOUT_ACTIVITYHWREVIEWCHSQTDTL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_hw_rw_stu_score_dtl, LAYOUT_ACTIVITYHWRWSTUSCOREDTL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main_frame, LAYOUT_ACTIVITYMAINFRAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main_me, LAYOUT_ACTIVITYMAINME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main_stu_study, LAYOUT_ACTIVITYMAINSTUSTUDY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main_teacher, LAYOUT_ACTIVITYMAINTEACHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main_teacher_frame, LAYOUT_ACTIVITYMAINTEACHERFRAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_new_home, LAYOUT_ACTIVITYNEWHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_student_hw_err_qt_list, LAYOUT_ACTIVITYSTUDENTHWERRQTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_student_hw_list, LAYOUT_ACTIVITYSTUDENTHWLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_correct_hw, LAYOUT_ACTIVITYTCHCORRECTHW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_correct_hw_cls, LAYOUT_ACTIVITYTCHCORRECTHWCLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_correct_hw_cls_stu, LAYOUT_ACTIVITYTCHCORRECTHWCLSSTU);
    // Only one R.layout id exists for this name even though portrait and landscape files exist, so
    // one put covers both orientations.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_correct_hw_qt_main, LAYOUT_ACTIVITYTCHCORRECTHWQTMAIN);
    // Same single entry for a layout with a landscape file; orientation is resolved later from the
    // view tag.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_correct_qt_main, LAYOUT_ACTIVITYTCHCORRECTQTMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_home_work_main, LAYOUT_ACTIVITYTCHHOMEWORKMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_hw_analysis, LAYOUT_ACTIVITYTCHHWANALYSIS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_hw_analysis_dtl, LAYOUT_ACTIVITYTCHHWANALYSISDTL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_hw_analysis_dtl_score, LAYOUT_ACTIVITYTCHHWANALYSISDTLSCORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_hw_error_qt, LAYOUT_ACTIVITYTCHHWERRORQT);
    // Third layout whose land variant shares this resource id and therefore this single table
    // entry.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_modify_hw_qt_main, LAYOUT_ACTIVITYTCHMODIFYHWQTMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_publish_hw, LAYOUT_ACTIVITYTCHPUBLISHHW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tch_show_hw_paper_img, LAYOUT_ACTIVITYTCHSHOWHWPAPERIMG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ad_t_course_ch_3and3, LAYOUT_ADTCOURSECH3AND3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ad_t_course_ch_3and4, LAYOUT_ADTCOURSECH3AND4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cs_tch_edu_dgns2_cls_item, LAYOUT_CSTCHEDUDGNS2CLSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cs_tch_err_qt_main_cls, LAYOUT_CSTCHERRQTMAINCLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.db_hw_analysis_item, LAYOUT_DBHWANALYSISITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.db_hw_err_qt_item, LAYOUT_DBHWERRQTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.db_stu_hw_course_list_item, LAYOUT_DBSTUHWCOURSELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.db_tch_hw_ans_dtl, LAYOUT_DBTCHHWANSDTL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_homework, LAYOUT_FRAGMENTHOMEWORK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_main_study_student, LAYOUT_FRAGMENTMAINSTUDYSTUDENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_main_study_switch_role, LAYOUT_FRAGMENTMAINSTUDYSWITCHROLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_me, LAYOUT_FRAGMENTME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_old_study, LAYOUT_FRAGMENTOLDSTUDY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_student_hw_main, LAYOUT_FRAGMENTSTUDENTHWMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tch_course, LAYOUT_FRAGMENTTCHCOURSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tch_home_work_main, LAYOUT_FRAGMENTTCHHOMEWORKMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tch_master, LAYOUT_FRAGMENTTCHMASTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_teacher_main_switch, LAYOUT_FRAGMENTTEACHERMAINSWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hw_choose_err_qt_sc_dlg, LAYOUT_HWCHOOSEERRQTSCDLG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hw_multiple_chs_tab_item, LAYOUT_HWMULTIPLECHSTABITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hw_paper_img_item, LAYOUT_HWPAPERIMGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hw_paper_stu_img_item, LAYOUT_HWPAPERSTUIMGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hw_review_3and4_score_item, LAYOUT_HWREVIEW3AND4SCOREITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hw_review_student_list_item, LAYOUT_HWREVIEWSTUDENTLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hw_rw_qt_info_item, LAYOUT_HWRWQTINFOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hw_rw_stu_qt_score_item, LAYOUT_HWRWSTUQTSCOREITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hw_score_mark_item, LAYOUT_HWSCOREMARKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hw_single_chs_tab_item, LAYOUT_HWSINGLECHSTABITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hw_student_err_qt_item, LAYOUT_HWSTUDENTERRQTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ic_c_tch_line_order_trend_item, LAYOUT_ICCTCHLINEORDERTRENDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ic_c_tch_power_stu_single_c, LAYOUT_ICCTCHPOWERSTUSINGLEC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ic_tch_course_stu_ability_tab_item, LAYOUT_ICTCHCOURSESTUABILITYTABITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ic_tch_edu_dgn_stu_score, LAYOUT_ICTCHEDUDGNSTUSCORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_home_fct_r, LAYOUT_LISTITEMHOMEFCTR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_limit_exam, LAYOUT_LISTITEMLIMITEXAM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_new_fct_list, LAYOUT_LISTITEMNEWFCTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.me_activity_bottom_view, LAYOUT_MEACTIVITYBOTTOMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.r_list_item_txt, LAYOUT_RLISTITEMTXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.r_poor_knowledge_item, LAYOUT_RPOORKNOWLEDGEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.r_sc_tch_power_stu, LAYOUT_RSCTCHPOWERSTU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.r_sc_tch_power_stu2, LAYOUT_RSCTCHPOWERSTU2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rs_exam_dialog_layout_b, LAYOUT_RSEXAMDIALOGLAYOUTB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.st_c_tch_radar_x_val, LAYOUT_STCTCHRADARXVAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tch_crct_hw_cls_item_list, LAYOUT_TCHCRCTHWCLSITEMLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tch_crct_hw_cls_stu_item_list, LAYOUT_TCHCRCTHWCLSSTUITEMLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tch_crct_hw_item_list, LAYOUT_TCHCRCTHWITEMLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.v_item_c_tch_obj_list, LAYOUT_VITEMCTCHOBJLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.v_item_c_tch_obj_opt, LAYOUT_VITEMCTCHOBJOPT);
    // Last of the 76 entries; adding a layout needs a constant, a put here, a switch case, and an
    // import of its binding class, all kept in step.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.v_item_c_tch_qt_info_row, LAYOUT_VITEMCTCHQTINFOROW);
  }

  /**
   * Returns a binding for a single root view, or null when the layout id is unknown to this table.
   * For a known id it never returns null: it either constructs the binding that matches the tag or
   * throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For an id absent from the table this yields 0, which the following test treats as "not
    // ours". Example: passing R.layout.fragment_me gives 39, while an id from another module's
    // layout gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Unknown ids skip straight to the final return null without touching the view, so the tag
    // check below applies only to layouts listed in the static block.
    if(localizedLayoutId > 0) {
      // The tag is read once and reused by every comparison in the chosen case.
      final Object tag = view.getTag();
      // A known layout whose root carries no tag cannot be matched to a binding class, so this
      // fails with a RuntimeException rather than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every value from 1 to 76 has a case, and each case ends by returning or throwing, so no
      // positive lookup result falls through to the return null at the end.
      switch(localizedLayoutId) {
        // Worked trace: layoutId is R.layout.activity_education_diagnosis2, the table gives 1,
        // this case runs, and a tag of "layout/activity_education_diagnosis2_0" builds the
        // binding; any other tag, including a "layout-land/" form, throws.
        case  LAYOUT_ACTIVITYEDUCATIONDIAGNOSIS2: {
          // Calling equals on the string literal keeps the test valid for any tag object: a tag
          // that is not a String, or a String with a different folder or suffix, simply fails the
          // comparison.
          if ("layout/activity_education_diagnosis2_0".equals(tag)) {
            return new ActivityEducationDiagnosis2Binding(component, view);
          }
          // The message echoes the tag actually found, which shows which layout the view was
          // really inflated from when the caller passed a mismatched layout id.
          throw new IllegalArgumentException("The tag for activity_education_diagnosis2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEWORKFRAME: {
          if ("layout/activity_homework_frame_0".equals(tag)) {
            return new ActivityHomeworkFrameBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_homework_frame is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEWORKREVIEW: {
          if ("layout/activity_homework_review_0".equals(tag)) {
            return new ActivityHomeworkReviewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_homework_review is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHWREVIEWCHSQTDTL: {
          if ("layout/activity_hw_review_chs_qt_dtl_0".equals(tag)) {
            return new ActivityHwReviewChsQtDtlBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_hw_review_chs_qt_dtl is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHWRWSTUSCOREDTL: {
          if ("layout/activity_hw_rw_stu_score_dtl_0".equals(tag)) {
            return new ActivityHwRwStuScoreDtlBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_hw_rw_stu_score_dtl is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINFRAME: {
          if ("layout/activity_main_frame_0".equals(tag)) {
            return new ActivityMainFrameBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_frame is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINME: {
          if ("layout/activity_main_me_0".equals(tag)) {
            return new ActivityMainMeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_me is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINSTUSTUDY: {
          if ("layout/activity_main_stu_study_0".equals(tag)) {
            return new ActivityMainStuStudyBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_stu_study is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINTEACHER: {
          if ("layout/activity_main_teacher_0".equals(tag)) {
            return new ActivityMainTeacherBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_teacher is invalid. Received: " + tag);
        }
        // This case constructs an Impl class instead of a class ending in Binding, so the object
        // returned for this layout has that concrete type.
        case  LAYOUT_ACTIVITYMAINTEACHERFRAME: {
          if ("layout/activity_main_teacher_frame_0".equals(tag)) {
            return new ActivityMainTeacherFrameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_teacher_frame is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWHOME: {
          if ("layout/activity_new_home_0".equals(tag)) {
            return new ActivityNewHomeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_home is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSTUDENTHWERRQTLIST: {
          if ("layout/activity_student_hw_err_qt_list_0".equals(tag)) {
            return new ActivityStudentHwErrQtListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_student_hw_err_qt_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSTUDENTHWLIST: {
          if ("layout/activity_student_hw_list_0".equals(tag)) {
            return new ActivityStudentHwListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_student_hw_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTCHCORRECTHW: {
          if ("layout/activity_tch_correct_hw_0".equals(tag)) {
            return new ActivityTchCorrectHwBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_correct_hw is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTCHCORRECTHWCLS: {
          if ("layout/activity_tch_correct_hw_cls_0".equals(tag)) {
            return new ActivityTchCorrectHwClsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_correct_hw_cls is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTCHCORRECTHWCLSSTU: {
          if ("layout/activity_tch_correct_hw_cls_stu_0".equals(tag)) {
            return new ActivityTchCorrectHwClsStuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_correct_hw_cls_stu is invalid. Received: " + tag);
        }
        // Two accepted tags lead to two different binding classes for one local id. The land form
        // is tested first here; since the strings differ, at most one branch can match.
        case  LAYOUT_ACTIVITYTCHCORRECTHWQTMAIN: {
          // Matches only a root view taken from the layout-land folder; it yields the landscape
          // binding.
          if ("layout-land/activity_tch_correct_hw_qt_main_0".equals(tag)) {
            return new ActivityTchCorrectHwQtMainLandBinding(component, view);
          }
          // The portrait tag; reached only when the land test above failed. If neither matches,
          // the exception below names the layout but not the orientation.
          if ("layout/activity_tch_correct_hw_qt_main_0".equals(tag)) {
            return new ActivityTchCorrectHwQtMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_correct_hw_qt_main is invalid. Received: " + tag);
        }
        // This is the second layout with a landscape variant. The portrait tag selects
        // ActivityTchCorrectQtMainBindingImpl and the land tag selects
        // ActivityTchCorrectQtMainLandBinding.
        case  LAYOUT_ACTIVITYTCHCORRECTQTMAIN: {
          // Portrait checked before landscape here, the opposite order to the previous case, with
          // the same result because only one string can equal the tag.
          if ("layout/activity_tch_correct_qt_main_0".equals(tag)) {
            return new ActivityTchCorrectQtMainBindingImpl(component, view);
          }
          // Landscape root views land here and get the Land binding class.
          if ("layout-land/activity_tch_correct_qt_main_0".equals(tag)) {
            return new ActivityTchCorrectQtMainLandBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_correct_qt_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTCHHOMEWORKMAIN: {
          if ("layout/activity_tch_home_work_main_0".equals(tag)) {
            return new ActivityTchHomeWorkMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_home_work_main is invalid. Received: " + tag);
        }
        // Another layout whose binding is built through an Impl class.
        case  LAYOUT_ACTIVITYTCHHWANALYSIS: {
          if ("layout/activity_tch_hw_analysis_0".equals(tag)) {
            return new ActivityTchHwAnalysisBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_hw_analysis is invalid. Received: " + tag);
        }
        // Impl class again; the detail-score layout at the next id uses a plain Binding class.
        case  LAYOUT_ACTIVITYTCHHWANALYSISDTL: {
          if ("layout/activity_tch_hw_analysis_dtl_0".equals(tag)) {
            return new ActivityTchHwAnalysisDtlBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_hw_analysis_dtl is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTCHHWANALYSISDTLSCORE: {
          if ("layout/activity_tch_hw_analysis_dtl_score_0".equals(tag)) {
            return new ActivityTchHwAnalysisDtlScoreBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_hw_analysis_dtl_score is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTCHHWERRORQT: {
          if ("layout/activity_tch_hw_error_qt_0".equals(tag)) {
            return new ActivityTchHwErrorQtBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_hw_error_qt is invalid. Received: " + tag);
        }
        // Third dual-orientation case, with portrait tested first as in the correct-question case
        // above.
        case  LAYOUT_ACTIVITYTCHMODIFYHWQTMAIN: {
          if ("layout/activity_tch_modify_hw_qt_main_0".equals(tag)) {
            return new ActivityTchModifyHwQtMainBinding(component, view);
          }
          // A tag from the layout-land folder selects the landscape binding for the modify screen.
          if ("layout-land/activity_tch_modify_hw_qt_main_0".equals(tag)) {
            return new ActivityTchModifyHwQtMainLandBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_modify_hw_qt_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTCHPUBLISHHW: {
          if ("layout/activity_tch_publish_hw_0".equals(tag)) {
            return new ActivityTchPublishHwBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_publish_hw is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTCHSHOWHWPAPERIMG: {
          if ("layout/activity_tch_show_hw_paper_img_0".equals(tag)) {
            return new ActivityTchShowHwPaperImgBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tch_show_hw_paper_img is invalid. Received: " + tag);
        }
        // Reached when the table gives 27. The digits in the layout name are part of the name only
        // and play no role in the lookup.
        case  LAYOUT_ADTCOURSECH3AND3: {
          if ("layout/ad_t_course_ch_3and3_0".equals(tag)) {
            return new AdTCourseCh3and3Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for ad_t_course_ch_3and3 is invalid. Received: " + tag);
        }
        case  LAYOUT_ADTCOURSECH3AND4: {
          if ("layout/ad_t_course_ch_3and4_0".equals(tag)) {
            return new AdTCourseCh3and4Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for ad_t_course_ch_3and4 is invalid. Received: " + tag);
        }
        case  LAYOUT_CSTCHEDUDGNS2CLSITEM: {
          if ("layout/cs_tch_edu_dgns2_cls_item_0".equals(tag)) {
            return new CsTchEduDgns2ClsItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for cs_tch_edu_dgns2_cls_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CSTCHERRQTMAINCLS: {
          if ("layout/cs_tch_err_qt_main_cls_0".equals(tag)) {
            return new CsTchErrQtMainClsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for cs_tch_err_qt_main_cls is invalid. Received: " + tag);
        }
        case  LAYOUT_DBHWANALYSISITEM: {
          if ("layout/db_hw_analysis_item_0".equals(tag)) {
            return new DbHwAnalysisItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for db_hw_analysis_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DBHWERRQTITEM: {
          if ("layout/db_hw_err_qt_item_0".equals(tag)) {
            return new DbHwErrQtItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for db_hw_err_qt_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DBSTUHWCOURSELISTITEM: {
          if ("layout/db_stu_hw_course_list_item_0".equals(tag)) {
            return new DbStuHwCourseListItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for db_stu_hw_course_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DBTCHHWANSDTL: {
          if ("layout/db_tch_hw_ans_dtl_0".equals(tag)) {
            return new DbTchHwAnsDtlBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for db_tch_hw_ans_dtl is invalid. Received: " + tag);
        }
        // fragment_home and fragment_homework have separate constants, 35 and 36, and separate
        // tags, so one prefix cannot select the other's binding.
        case  LAYOUT_FRAGMENTHOME: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMEWORK: {
          if ("layout/fragment_homework_0".equals(tag)) {
            return new FragmentHomeworkBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_homework is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAINSTUDYSTUDENT: {
          if ("layout/fragment_main_study_student_0".equals(tag)) {
            return new FragmentMainStudyStudentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main_study_student is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAINSTUDYSWITCHROLE: {
          if ("layout/fragment_main_study_switch_role_0".equals(tag)) {
            return new FragmentMainStudySwitchRoleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main_study_switch_role is invalid. Received: " + tag);
        }
        // Worked trace: R.layout.fragment_me gives 39, this case runs, and the tag
        // "layout/fragment_me_0" yields FragmentMeBinding; "layout/fragment_home_0" here would
        // throw even though the view has a valid tag of its own.
        case  LAYOUT_FRAGMENTME: {
          if ("layout/fragment_me_0".equals(tag)) {
            return new FragmentMeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_me is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOLDSTUDY: {
          if ("layout/fragment_old_study_0".equals(tag)) {
            return new FragmentOldStudyBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_old_study is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTUDENTHWMAIN: {
          if ("layout/fragment_student_hw_main_0".equals(tag)) {
            return new FragmentStudentHwMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_student_hw_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTCHCOURSE: {
          if ("layout/fragment_tch_course_0".equals(tag)) {
            return new FragmentTchCourseBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tch_course is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTCHHOMEWORKMAIN: {
          if ("layout/fragment_tch_home_work_main_0".equals(tag)) {
            return new FragmentTchHomeWorkMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tch_home_work_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTCHMASTER: {
          if ("layout/fragment_tch_master_0".equals(tag)) {
            return new FragmentTchMasterBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tch_master is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTEACHERMAINSWITCH: {
          if ("layout/fragment_teacher_main_switch_0".equals(tag)) {
            return new FragmentTeacherMainSwitchBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_teacher_main_switch is invalid. Received: " + tag);
        }
        case  LAYOUT_HWCHOOSEERRQTSCDLG: {
          if ("layout/hw_choose_err_qt_sc_dlg_0".equals(tag)) {
            return new HwChooseErrQtScDlgBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for hw_choose_err_qt_sc_dlg is invalid. Received: " + tag);
        }
        case  LAYOUT_HWMULTIPLECHSTABITEM: {
          if ("layout/hw_multiple_chs_tab_item_0".equals(tag)) {
            return new HwMultipleChsTabItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for hw_multiple_chs_tab_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HWPAPERIMGITEM: {
          if ("layout/hw_paper_img_item_0".equals(tag)) {
            return new HwPaperImgItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for hw_paper_img_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HWPAPERSTUIMGITEM: {
          if ("layout/hw_paper_stu_img_item_0".equals(tag)) {
            return new HwPaperStuImgItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for hw_paper_stu_img_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HWREVIEW3AND4SCOREITEM: {
          if ("layout/hw_review_3and4_score_item_0".equals(tag)) {
            return new HwReview3and4ScoreItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for hw_review_3and4_score_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HWREVIEWSTUDENTLISTITEM: {
          if ("layout/hw_review_student_list_item_0".equals(tag)) {
            return new HwReviewStudentListItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for hw_review_student_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HWRWQTINFOITEM: {
          if ("layout/hw_rw_qt_info_item_0".equals(tag)) {
            return new HwRwQtInfoItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for hw_rw_qt_info_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HWRWSTUQTSCOREITEM: {
          if ("layout/hw_rw_stu_qt_score_item_0".equals(tag)) {
            return new HwRwStuQtScoreItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for hw_rw_stu_qt_score_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HWSCOREMARKITEM: {
          if ("layout/hw_score_mark_item_0".equals(tag)) {
            return new HwScoreMarkItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for hw_score_mark_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HWSINGLECHSTABITEM: {
          if ("layout/hw_single_chs_tab_item_0".equals(tag)) {
            return new HwSingleChsTabItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for hw_single_chs_tab_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HWSTUDENTERRQTITEM: {
          if ("layout/hw_student_err_qt_item_0".equals(tag)) {
            return new HwStudentErrQtItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for hw_student_err_qt_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ICCTCHLINEORDERTRENDITEM: {
          if ("layout/ic_c_tch_line_order_trend_item_0".equals(tag)) {
            return new IcCTchLineOrderTrendItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ic_c_tch_line_order_trend_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ICCTCHPOWERSTUSINGLEC: {
          if ("layout/ic_c_tch_power_stu_single_c_0".equals(tag)) {
            return new IcCTchPowerStuSingleCBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ic_c_tch_power_stu_single_c is invalid. Received: " + tag);
        }
        case  LAYOUT_ICTCHCOURSESTUABILITYTABITEM: {
          if ("layout/ic_tch_course_stu_ability_tab_item_0".equals(tag)) {
            return new IcTchCourseStuAbilityTabItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ic_tch_course_stu_ability_tab_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ICTCHEDUDGNSTUSCORE: {
          if ("layout/ic_tch_edu_dgn_stu_score_0".equals(tag)) {
            return new IcTchEduDgnStuScoreBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ic_tch_edu_dgn_stu_score is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMHOMEFCTR: {
          if ("layout/list_item_home_fct_r_0".equals(tag)) {
            return new ListItemHomeFctRBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_home_fct_r is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMLIMITEXAM: {
          if ("layout/list_item_limit_exam_0".equals(tag)) {
            return new ListItemLimitExamBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_limit_exam is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMNEWFCTLIST: {
          if ("layout/list_item_new_fct_list_0".equals(tag)) {
            return new ListItemNewFctListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_new_fct_list is invalid. Received: " + tag);
        }
        case  LAYOUT_MEACTIVITYBOTTOMVIEW: {
          if ("layout/me_activity_bottom_view_0".equals(tag)) {
            return new MeActivityBottomViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for me_activity_bottom_view is invalid. Received: " + tag);
        }
        case  LAYOUT_RLISTITEMTXT: {
          if ("layout/r_list_item_txt_0".equals(tag)) {
            return new RListItemTxtBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for r_list_item_txt is invalid. Received: " + tag);
        }
        case  LAYOUT_RPOORKNOWLEDGEITEM: {
          if ("layout/r_poor_knowledge_item_0".equals(tag)) {
            return new RPoorKnowledgeItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for r_poor_knowledge_item is invalid. Received: " + tag);
        }
        // Paired with the next case: r_sc_tch_power_stu and r_sc_tch_power_stu2 have distinct ids
        // 67 and 68 and distinct tags, so each builds only its own binding.
        case  LAYOUT_RSCTCHPOWERSTU: {
          if ("layout/r_sc_tch_power_stu_0".equals(tag)) {
            return new RScTchPowerStuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for r_sc_tch_power_stu is invalid. Received: " + tag);
        }
        case  LAYOUT_RSCTCHPOWERSTU2: {
          if ("layout/r_sc_tch_power_stu2_0".equals(tag)) {
            return new RScTchPowerStu2Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for r_sc_tch_power_stu2 is invalid. Received: " + tag);
        }
        // Single-orientation case like most others; a landscape tag for this layout would throw
        // because no land branch exists.
        case  LAYOUT_RSEXAMDIALOGLAYOUTB: {
          if ("layout/rs_exam_dialog_layout_b_0".equals(tag)) {
            return new RsExamDialogLayoutBBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rs_exam_dialog_layout_b is invalid. Received: " + tag);
        }
        case  LAYOUT_STCTCHRADARXVAL: {
          if ("layout/st_c_tch_radar_x_val_0".equals(tag)) {
            return new StCTchRadarXValBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for st_c_tch_radar_x_val is invalid. Received: " + tag);
        }
        case  LAYOUT_TCHCRCTHWCLSITEMLIST: {
          if ("layout/tch_crct_hw_cls_item_list_0".equals(tag)) {
            return new TchCrctHwClsItemListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tch_crct_hw_cls_item_list is invalid. Received: " + tag);
        }
        case  LAYOUT_TCHCRCTHWCLSSTUITEMLIST: {
          if ("layout/tch_crct_hw_cls_stu_item_list_0".equals(tag)) {
            return new TchCrctHwClsStuItemListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tch_crct_hw_cls_stu_item_list is invalid. Received: " + tag);
        }
        case  LAYOUT_TCHCRCTHWITEMLIST: {
          if ("layout/tch_crct_hw_item_list_0".equals(tag)) {
            return new TchCrctHwItemListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tch_crct_hw_item_list is invalid. Received: " + tag);
        }
        case  LAYOUT_VITEMCTCHOBJLIST: {
          if ("layout/v_item_c_tch_obj_list_0".equals(tag)) {
            return new VItemCTchObjListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for v_item_c_tch_obj_list is invalid. Received: " + tag);
        }
        case  LAYOUT_VITEMCTCHOBJOPT: {
          if ("layout/v_item_c_tch_obj_opt_0".equals(tag)) {
            return new VItemCTchObjOptBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for v_item_c_tch_obj_opt is invalid. Received: " + tag);
        }
        // The final case, for local id 76, the top of the range the table produces.
        case  LAYOUT_VITEMCTCHQTINFOROW: {
          if ("layout/v_item_c_tch_qt_info_row_0".equals(tag)) {
            return new VItemCTchQtInfoRowBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for v_item_c_tch_qt_info_row is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the table lookup gave 0, meaning the layout id belongs to no entry in the
    // static block.
    return null;
  }

  /**
   * Overload for a layout whose binding spans several root views. It validates input and the first
   * view's tag but constructs no binding, so its result is null for every layout id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before the table is consulted, so views[0] below is never
    // read out of bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same table and the same 0-means-unknown rule as the single-view method.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is inspected; the other array elements are not examined.
      final Object tag = views[0].getTag();
      // A known layout whose first root lacks a tag throws here, matching the single-view method's
      // behaviour.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // No switch follows the tag check, so a known layout with a tagged first view still ends here
    // with null.
    return null;
  }

  /**
   * Supplies further mappers for the data binding library to consult alongside this one, so
   * layouts this table does not hold can still be resolved elsewhere.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new instance of the androidx base-adapters mapper is created on every call; nothing is
    // cached here.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // Returns a mutable list created fresh on each call, so a caller changing it does not affect
    // later calls.
    return result;
  }
}
