-- Stand-in for the Oracle server's statistics view that OracleSampler reads (sys.v_$sysstat), on
-- PostgreSQL: the nine statistics the sampler asks for, each computed from PostgreSQL's own
-- statistics of the current database.
create schema if not exists sys;

create or replace view sys."v_$sysstat" (name, value) as
select s.name, s.value
  from pg_stat_database d
 cross join pg_stat_bgwriter b
 cross join lateral (values
       ('consistent changes', d.tup_updated + d.tup_deleted),
       ('consistent gets',    d.blks_hit),
       ('db block changes',   d.tup_inserted + d.tup_updated + d.tup_deleted),
       ('db block gets',      d.blks_hit + d.blks_read),
       ('physical reads',     d.blks_read),
       ('physical writes',    b.buffers_checkpoint + b.buffers_clean + b.buffers_backend),
       ('sorts (disk)',       d.temp_files),
       ('user commits',       d.xact_commit),
       ('user rollbacks',     d.xact_rollback)
       ) as s(name, value)
 where d.datname = current_database();
