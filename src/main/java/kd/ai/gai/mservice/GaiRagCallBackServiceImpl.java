/*
 * Receives OCR results for a knowledge-base document and turns them into stored chunks, page by
 * page, then queues embedding for the file. The OCR JSON gives the file id, which is used to look
 * up the repository, its model and its chunking strategy; these fix the maximum chunk length. Each
 * page is split into sentences and merged into chunks. The last chunk of the previous page can be
 * pulled back in and merged with the start of the next page. All chunks are then batch-inserted
 * before the embedding task is added.
 */
package kd.ai.gai.mservice;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.domain.dto.PdfOcrData;
import kd.ai.gai.core.domain.vo.RepoOcrAsyncVO;
import kd.ai.gai.core.engine.json.JsonUtil;
import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.enuz.repo.RepoChunkEmbeddingRule;
import kd.ai.gai.core.enuz.repo.RepoChunkStrategy;
import kd.ai.gai.core.enuz.repo.SpliteType;
import kd.ai.gai.core.rag.MergeConfig;
import kd.ai.gai.core.rag.RepoChunkOperateConfig;
import kd.ai.gai.core.rag.Sentence;
import kd.ai.gai.core.rag.service.RepoDispatchService;
import kd.ai.gai.core.rag.split.AbstractSplitter;
import kd.ai.gai.core.rag.split.SplitFactory;
import kd.ai.gai.core.service.ChunkService;
import kd.ai.gai.core.service.RepoService;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

  /**
   * 异步调用回调接口实现类
   *
   */
  public class GaiRagCallBackServiceImpl implements GaiRagCallBackService {
      private final static Log logger = LogFactory.getLog(GaiRagCallBackServiceImpl.class);

      /**
       * One sentence splitter is held per service instance and reused for every notification.
       */
      private AbstractSplitter splitter = SplitFactory.getSplit(SpliteType.SENTENCE);

      @Override
      public void ragOcrRagNotify(String ocrData) {
          logger.info("【知识库-文档处理】GaiRagCallBackService({}) ragOcrRagNotify:{}", RequestContext.get().getTraceId(),ocrData);
          List<Chunk> pdfAllChunks = new LinkedList<>();
          PdfOcrData pdfOcrData = JsonUtil.fromJson(ocrData, PdfOcrData.class);
          Long fileId = pdfOcrData.getBizTaskId();
          RepoOcrAsyncVO repoInfo = RepoService.getRepoInfoByFileId(fileId);
          Long repoId = repoInfo.getRepoId();
          LLM llm = repoInfo.getLlm();
          RepoChunkStrategy chunkStrategy = repoInfo.getChunkStrategy();
          // The chunk rule combines the repository's model and strategy; its max size bounds every
          // merged chunk and the cross-page merge test.
          RepoChunkEmbeddingRule chunkRule = RepoChunkEmbeddingRule.parse(llm, chunkStrategy);
          int maxChunkLen = chunkRule.getMaxSize();
          RepoChunkOperateConfig repoChunkOperateConfig = new RepoChunkOperateConfig(chunkRule);
          List<PdfOcrData.PageInfo> pdfContents = pdfOcrData.getPdfContents();
          // With no pages, nothing is chunked, but the empty list is still inserted and the
          // embedding task is still queued.
          if (pdfContents != null && !pdfContents.isEmpty()) {
              for (PdfOcrData.PageInfo pdfContent : pdfContents) {
                  int pageNum = pdfContent.getPageNum();
                  String pageContent = pdfContent.getPageDocument();

                  if (StringUtils.isNotEmpty(pageContent)) {
                      // A page's chunk numbering starts at 1 unless the carried-over chunk from
                      // the previous page supplies its order.
                      int startChunkOrder = 1;
                      //每页单分多句
                      ArrayList<Sentence> sentences = splitter.split(pageNum, pageContent, repoChunkOperateConfig);
                      //如果上一页最后一个chunk不完整，或与当前页第一个句子合并后不超长，则两者合并
                      if(!pdfAllChunks.isEmpty() && !sentences.isEmpty()){
                          int prevPageLastChunkIndex = pdfAllChunks.size()-1;
                          Chunk prevPageLastChunk = pdfAllChunks.get(prevPageLastChunkIndex);
                          if(!prevPageLastChunk.isChunkComplete()
                                  || (prevPageLastChunk.getChunk()+sentences.get(0).getContent()).length()<=maxChunkLen){
                              // The carried chunk's order is reused so the merged chunk takes its
                              // place in the sequence.
                              startChunkOrder = prevPageLastChunk.getOrder();
                              // 组装合并为Sentence
                              Sentence sentence = new Sentence(prevPageLastChunk.getPage(), prevPageLastChunk.getChunk(), prevPageLastChunk.isChunkComplete());
                              // The old chunk becomes the page's first sentence, keeping its page
                              // number and completeness flag.
                              sentences.add(0, sentence);
                              //清理本地保存的数据
                              pdfAllChunks.remove(prevPageLastChunkIndex);
                              // After the carried chunk is removed, the remaining accumulated
                              // chunks go to batchConditionInsert; the list itself is kept and is
                              // still passed to the final batchInsert.
                              ChunkService.batchConditionInsert(pdfAllChunks);
                          }
                      }
                      //构建chunk
                      if(!sentences.isEmpty()){
                          MergeConfig mergeConfig = new MergeConfig(repoId, fileId, startChunkOrder,maxChunkLen);
                          // Merging packs the sentences into chunks tagged with repository, file
                          // and order, each within maxChunkLen.
                          LinkedList<Chunk> currentPageChunks = splitter.merge(mergeConfig, sentences);
                          pdfAllChunks.addAll(currentPageChunks);
                      }
                  } else {
                      logger.info("【知识库-文档处理】file:{} ,第{}页非可解析内容，OCR结果为空", fileId, pageNum);
                  }

              }
          }

          // All chunks are stored in one batch once every page has been processed.
          ChunkService.batchInsert(pdfAllChunks);
          logger.info("file:{}文件chunk处理完成,共{}chunk", fileId,pdfAllChunks.size());

          // Embedding is queued only after the insert returns, so the task is added after the
          // chunks are stored.
          RepoDispatchService.addEmbeddingTask(repoId,llm,fileId);
      }
  }
